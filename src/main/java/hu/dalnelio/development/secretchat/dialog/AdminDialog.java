/*
 * Full-screen admin view that lists every chat channel in the database, shows how many there are,
 * then fills in each channel's message count and last date. Data flows from
 * FirebaseDatabaseHelper.downloadChats into a first list update, then one downloadChat per channel
 * updates that channel's row when its answer arrives. Tapping a row opens AdminChatDialog with
 * this fragment as its target.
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
import hu.dalnelio.development.secretchat.adapter.AdminChatAdapter;
import hu.dalnelio.development.secretchat.db.FirebaseDatabaseHelper;
import hu.dalnelio.development.secretchat.model.AdminItem;
import hu.dalnelio.development.secretchat.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdminDialog extends DialogFragment {

    private TextView mCounter;
    private AdminChatAdapter mAdminAdapter;

    public static AdminDialog getInstance() {
        AdminDialog dialog = new AdminDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views and adapter must exist before downloadChats runs, since its callback writes to
        // both.
        View view = inflater.inflate(R.layout.dialog_admin, container, false);
        mCounter = view.findViewById(R.id.counter);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdminAdapter = new AdminChatAdapter(new AdminChatAdapter.Listener() {
            @Override
            public void onSelected(String chat) {
                showAdminChatDialog(chat);
            }
        });
        recyclerView.setAdapter(mAdminAdapter);
        downloadChats();
        return view;
    }

    void downloadChats() {
        FirebaseDatabaseHelper.getInstance().downloadChats(new FirebaseDatabaseHelper.ChatListener() {
            @Override
            public void onFinished(List<String> chats) {
                Collections.reverse(chats);
                // Rows are first shown with only the channel key; date and count arrive later, one
                // channel at a time.
                List<AdminItem> adminItemList = new ArrayList<AdminItem>();
                for(String chat : chats) {
                    adminItemList.add(new AdminItem(chat));
                }
                mAdminAdapter.update(adminItemList);
                mCounter.setText(chats.size() + "");
                // Issues one separate read per channel after the list is shown, so rows fill in as
                // each answer returns, in any order.
                for(String chat : chats) {
                    downloadMessages(chat);
                }
            }
        });
    }

    private void downloadMessages(final String chat) {
        FirebaseDatabaseHelper.getInstance().downloadChat(chat, new FirebaseDatabaseHelper.AdminChatListener() {
            @Override
            public void onFinished(List<Message> messageList) {
                AdminItem adminItem = new AdminItem(chat);
                // downloadChat returns messages sorted by id, so this takes the one with the
                // greatest id for the row date; with 3 messages it is index 2.
                Message message = messageList.get(messageList.size() - 1);
                adminItem.setDate(message.getDate());
                adminItem.setMessageCount(messageList.size());
                // Hands the adapter a fresh item for the same chat key, now carrying the date and
                // count.
                mAdminAdapter.update(adminItem);
            }
        });
    }

    private void showAdminChatDialog(String chatId) {
        AdminChatDialog adminChatDialog = AdminChatDialog.getInstance(chatId);
        // With the target set, getTargetFragment in AdminChatDialog returns this dialog.
        adminChatDialog.setTargetFragment(this, 0);
        adminChatDialog.show(getActivity().getSupportFragmentManager(), "admin_chat");
    }
}
