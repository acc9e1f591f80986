/*
 * getInstance stores the user, the partner and the activity's map itself, and onCreateView hands
 * that whole map to MessageAdapter together with the partner. Sending only writes to the database
 * through FirebaseDatabaseHelper and clears the field; the view changes when the activity calls
 * add or update, and only add scrolls. getPartner lets a caller check which partner a shown dialog
 * belongs to, where Partner equality goes by id alone.
 */
package hu.dalnelio.development.secretchat.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.adapter.MessageAdapter;
import hu.dalnelio.development.secretchat.db.FirebaseDatabaseHelper;
import hu.dalnelio.development.secretchat.model.Message;
import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.User;

import java.util.LinkedHashMap;

/**
 * Full-screen conversation with one partner. It reads the messages from the map the activity
 * keeps; the activity's message listener calls add and update as messages arrive, the user's own
 * sent messages too.
 */
public class ChatDialog extends DialogFragment {

    private User mUser;
    private Partner mPartner;
    /**
     * Partner to that partner's messages; LinkedHashMap keeps both levels in insertion order.
     */
    private LinkedHashMap<Partner, LinkedHashMap<String, Message>> mMessages;
    private MessageAdapter mMessageAdapter;
    private RecyclerView mRecyclerView;

    public static ChatDialog getInstance(User user, Partner partner,
                                         LinkedHashMap<Partner, LinkedHashMap<String, Message>> messages) {
        ChatDialog chatDialog = new ChatDialog();
        chatDialog.setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        chatDialog.mUser = user;
        chatDialog.mPartner = partner;
        chatDialog.mMessages = messages;
        return chatDialog;
    }

    public Partner getPartner() {
        return mPartner;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_chat, container, false);

        TextView name = view.findViewById(R.id.name);
        name.setText(mPartner.getName());

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMessageAdapter = new MessageAdapter(mPartner, mMessages);
        mRecyclerView.setAdapter(mMessageAdapter);
        // Opens at the newest message rather than the top.
        scrollToLast();

        final EditText messageEditText = view.findViewById(R.id.message_edit_text);
        TextView sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageEditText.getText().toString();
                // Only the empty string is skipped; TextUtils.isEmpty does not trim, so a message
                // of spaces is sent.
                if (!TextUtils.isEmpty(text)) {
                    FirebaseDatabaseHelper.getInstance().sendMessage(mUser.getId(), mPartner.getId(), text);
                    // Cleared as soon as the send is handed off, not after the database confirms
                    // it.
                    messageEditText.setText("");
                }
            }
        });

        return view;
    }

    /**
     * Shows a message the activity has just put into the map, and scrolls to it.
     */
    public void add(Message message) {
        mMessageAdapter.add(message);
        scrollToLast();
    }

    /**
     * Changes a message in place; unlike add it leaves the scroll position alone.
     */
    public void update(Message message) {
        mMessageAdapter.update(message);
    }

    private void scrollToLast() {
        // With an empty list the last position would be -1, so nothing is scrolled.
        if (mMessageAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
        }
    }
}
