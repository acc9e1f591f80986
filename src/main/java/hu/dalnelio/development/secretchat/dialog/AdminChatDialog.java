/*
 * Opens with only a chat id, which getInstance keeps in a field and onCreateView shows as the
 * title. Every change goes through FirebaseDatabaseHelper with a Runnable that runs once the
 * database call finishes. After one message is removed, the dialog reloads its own list and asks
 * the target AdminDialog to reload. After the whole chat is removed, only that chat list is
 * reloaded and the dialog closes. Each download result is handed to the adapter's update.
 */
package hu.dalnelio.development.secretchat.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.adapter.AdminMessageAdapter;
import hu.dalnelio.development.secretchat.db.FirebaseDatabaseHelper;
import hu.dalnelio.development.secretchat.model.Message;

import java.util.List;

/**
 * Admin view of one chat: its messages by id. A tapped message is deleted from the database, and
 * the delete button deletes the whole chat; this screen and the list of chats then show what the
 * database holds.
 */
public class AdminChatDialog extends DialogFragment {

    /**
     * Key of the chat; every database call here passes it unchanged.
     */
    private String mChatId;
    /**
     * Created in onCreateView before the first download, since downloadMessages hands its result
     * straight to it.
     */
    private AdminMessageAdapter mAdminMessageAdapter;

    public static AdminChatDialog getInstance(String chatId) {
        AdminChatDialog dialog = new AdminChatDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        dialog.mChatId = chatId;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_admin_chat, container, false);
        TextView name = view.findViewById(R.id.name);
        name.setText(mChatId);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdminMessageAdapter = new AdminMessageAdapter(new AdminMessageAdapter.Listener() {
            @Override
            public void onSelected(Message message) {
                FirebaseDatabaseHelper.getInstance().deleteMessage(mChatId, message.getId(), new Runnable() {
                    @Override
                    public void run() {
                        // Both lists change: this one loses the row and the chat list's message
                        // counter drops.
                        downloadMessages();
                        updateChatList();
                    }
                });
            }
        });
        recyclerView.setAdapter(mAdminMessageAdapter);

        view.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseDatabaseHelper.getInstance().deleteChat(mChatId, new Runnable() {
                    @Override
                    public void run() {
                        updateChatList();
                        // The callback can come after the activity has saved its state, when a
                        // plain dismiss would throw; this variant does not.
                        dismissAllowingStateLoss();
                    }
                });
            }
        });

        downloadMessages();
        return view;
    }

    /**
     * Has the list of chats that opened this one read the database again.
     */
    private void updateChatList() {
        // Also false when no target fragment was set, so a dialog opened some other way skips the
        // reload.
        if (getTargetFragment() instanceof AdminDialog) {
            ((AdminDialog) getTargetFragment()).downloadChats();
        }
    }

    private void downloadMessages() {
        FirebaseDatabaseHelper.getInstance().downloadChat(mChatId, new FirebaseDatabaseHelper.AdminChatListener() {
            @Override
            public void onFinished(List<Message> messageList) {
                mAdminMessageAdapter.update(messageList);
            }
        });
    }
}
