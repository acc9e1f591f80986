/*
 * Lists the user's chat partners in a RecyclerView through a PartnersAdapter, built from the user,
 * a map from each partner to that partner's messages, and a listener, all passed in through
 * getInstance. A help button opens the tutorial dialog. Owners call update, add and remove to push
 * partner changes into the adapter.
 */
package hu.dalnelio.development.secretchat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.adapter.PartnersAdapter;
import hu.dalnelio.development.secretchat.dialog.TutorialDialog;
import hu.dalnelio.development.secretchat.listener.PartnersListener;
import hu.dalnelio.development.secretchat.model.Message;
import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.User;

import java.util.LinkedHashMap;

public class MessagesFragment extends Fragment {

    /**
     * State is handed over through fields rather than arguments, so MainActivity makes a new
     * fragment on each start instead of letting the system restore one without them.
     */
    public static MessagesFragment getInstance(User user,
                                               LinkedHashMap<Partner, LinkedHashMap<String, Message>> messages,
                                               PartnersListener partnersListener) {
        MessagesFragment messagesFragment = new MessagesFragment();
        messagesFragment.mUser = user;
        messagesFragment.mMessages = messages;
        messagesFragment.mPartnersListener = partnersListener;

        return messagesFragment;
    }

    private User mUser;
    /**
     * Outer map keyed by partner, inner map from a string key to a message; both are
     * LinkedHashMaps, so iteration keeps insertion order.
     */
    private LinkedHashMap<Partner, LinkedHashMap<String, Message>> mMessages;
    private PartnersListener mPartnersListener;
    /**
     * Null until onCreateView runs; update, add and remove check it and drop any change made
     * before then.
     */
    private PartnersAdapter mPartnersAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is rebuilt from the same fields each time the view is created.
        mPartnersAdapter = new PartnersAdapter(mUser, mMessages, mPartnersListener);
        recyclerView.setAdapter(mPartnersAdapter);

        LinearLayout helpButton = view.findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown through the child fragment manager, so the dialog is tied to this
                // fragment.
                TutorialDialog.getInstance().show(getChildFragmentManager(), "tutorial");
            }
        });

        return view;
    }

    /**
     * Forwards to the adapter; a call before onCreateView is silently ignored, unlike
     * PartnersFragment, which buffers early requests.
     */
    public void update(Partner partner) {
        if (mPartnersAdapter != null) mPartnersAdapter.update(partner);
    }

    public void add(Partner partner) {
        if (mPartnersAdapter != null) mPartnersAdapter.add(partner);
    }

    public void remove(Partner partner) {
        if (mPartnersAdapter != null) mPartnersAdapter.remove(partner);
    }
}
