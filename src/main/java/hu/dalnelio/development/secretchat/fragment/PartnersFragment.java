/*
 * Lets the user share their own ID, add a partner by ID and name, and answer incoming partner
 * requests. Manual adds and accepted requests both end in PartnersListener.onPartnerAdded, with
 * true for a manual add and false for an accepted request. Requests live in a RequestAdapter once
 * the view exists; until then addPartnerRequest buffers them in mEarlyRequests, which onCreateView
 * drains into the adapter. Accepting opens a PartnerDialog; ignoring a request, or finishing an
 * accept, deletes it from the Firebase database and from the list.
 */
package hu.dalnelio.development.secretchat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.Util;
import hu.dalnelio.development.secretchat.adapter.RequestAdapter;
import hu.dalnelio.development.secretchat.db.FirebaseDatabaseHelper;
import hu.dalnelio.development.secretchat.dialog.AdminDialog;
import hu.dalnelio.development.secretchat.dialog.PartnerDialog;
import hu.dalnelio.development.secretchat.listener.PartnersListener;
import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.Request;
import hu.dalnelio.development.secretchat.model.User;

import java.util.ArrayList;
import java.util.List;

public class PartnersFragment extends Fragment {

    /**
     * As with MessagesFragment, user and listener live only in fields, so MainActivity makes a new
     * fragment on each start.
     */
    public static PartnersFragment getInstance(User user, PartnersListener partnersListener) {
        PartnersFragment partnersFragment = new PartnersFragment();
        partnersFragment.mUser = user;
        partnersFragment.mPartnersListener = partnersListener;

        return partnersFragment;
    }

    private User mUser;
    private PartnersListener mPartnersListener;
    private RequestAdapter mRequestAdapter;
    /**
     * Holds requests received while mRequestAdapter is null; emptied once they move into the
     * adapter or when requests are cleared.
     */
    private final List<Request> mEarlyRequests = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partners, container, false);

        TextView linkTextView = view.findViewById(R.id.link);
        // The user's own ID is shown as text; a long press on it opens the admin dialog, and
        // returning true consumes the long press.
        linkTextView.setText(mUser.getId());
        linkTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showAdminDialog();
                return true;
            }
        });

        final CheckBox appUrlCheckBox = view.findViewById(R.id.app_url_checkbox);
        // Sharing includes the store link unless the user unticks it.
        appUrlCheckBox.setChecked(true);

        TextView shareButton = view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink(appUrlCheckBox.isChecked());
            }
        });

        final EditText partnerIdEditText = view.findViewById(R.id.partner_id_edit_text);
        final EditText partnerNameEditText = view.findViewById(R.id.partner_name_edit_text);

        TextView addPartnerButton = view.findViewById(R.id.add_partner_button);
        addPartnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String partnerId = partnerIdEditText.getText().toString();
                String partnerName = partnerNameEditText.getText().toString();

                // Checks run in order: empty ID, an ID already added, the user's own ID, then
                // empty name; the first failure shows a toast and nothing is added, so both fields
                // keep their text.
                if (TextUtils.isEmpty(partnerId)) {
                    Toast.makeText(getActivity(), "Partner ID is missing!", Toast.LENGTH_SHORT).show();
                } else if (mUser.partnerIsAdded(partnerId)) {
                    Toast.makeText(getActivity(), "This Partner ID is already added!", Toast.LENGTH_SHORT).show();
                } else if (mUser.getId().equals(partnerId)) {
                    Toast.makeText(getActivity(), "Wrong ID", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(partnerName)) {
                    Toast.makeText(getActivity(), "Partner name is missing!", Toast.LENGTH_SHORT).show();
                } else {
                    // Fields are cleared only on a successful add, before the listener is told.
                    partnerIdEditText.setText("");
                    partnerNameEditText.setText("");

                    addNewPartner(partnerId, partnerName);
                }
            }
        });

        ImageView bubblesAd = view.findViewById(R.id.bubbles_ad_img);
        bubblesAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openBubblesOnGooglePlay(getActivity());
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.partner_requests_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Accepting defers to a PartnerDialog, while ignoring removes the request at once from the
        // database and from the list.
        mRequestAdapter = new RequestAdapter(new RequestAdapter.Listener() {
            @Override
            public void onAccepted(Request request) {
                showPartnerDialog(request);
            }

            @Override
            public void onIgnored(Request request) {
                FirebaseDatabaseHelper.getInstance().removeRequest(request);
                mRequestAdapter.remove(request);
            }
        });
        recyclerView.setAdapter(mRequestAdapter);
        // Moves buffered requests into the new adapter in arrival order, then empties the buffer
        // so they are not added twice on a later view.
        for (Request request : mEarlyRequests) mRequestAdapter.add(request);
        mEarlyRequests.clear();

        return view;
    }

    public void addPartnerRequest(@NonNull Request request) {
        // Requests that arrive before the view exists wait for it.
        if (mRequestAdapter != null) mRequestAdapter.add(request);
        else mEarlyRequests.add(request);
    }

    /**
     * Clears both the buffer and, if present, the adapter, so stale requests cannot be replayed
     * when the view is next created.
     */
    public void clearPartnerRequests() {
        mEarlyRequests.clear();
        if (mRequestAdapter != null) mRequestAdapter.clear();
    }

    private void addNewPartner(@NonNull String id, @NonNull String name) {
        Partner partner = new Partner();
        partner.setId(id);
        partner.setName(name);

        // Only id and name are set on the new Partner; this method itself writes nothing to the
        // database.
        mPartnersListener.onPartnerAdded(partner, true);
    }

    private void shareLink(boolean withDownloadUrl) {
        String text;
        if (withDownloadUrl) {
            // The ID comes first, then a blank line, then the store URL; when unchecked, the text
            // is the ID alone.
            text = mUser.getId() + "\n\nhttps://play.google.com/store/apps/details?id=hu.dalnelio.development.secretchat";
        } else {
            text = mUser.getId();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(intent, "Share your ID"));
    }

    private void showPartnerDialog(@NonNull final Request request) {
        PartnerDialog partnerDialog = PartnerDialog.getInstance(request, new PartnerDialog.Listener() {
            @Override
            public void onPartnerAdded(Partner partner) {
                // Runs only after the dialog reports an added partner: the request is deleted from
                // the database, dropped from the list, then the partner is passed on.
                FirebaseDatabaseHelper.getInstance().removeRequest(request);
                mRequestAdapter.remove(request);
                mPartnersListener.onPartnerAdded(partner, false);
            }
        });
        // Shown on the activity's fragment manager rather than this fragment's child manager.
        partnerDialog.show(getActivity().getSupportFragmentManager(), "partner");
    }

    private void showAdminDialog() {
        AdminDialog adminDialog = AdminDialog.getInstance();
        adminDialog.show(getActivity().getSupportFragmentManager(), "admin");
    }
}
