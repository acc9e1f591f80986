/*
 * getInstance keeps the request and the listener in fields, and the view shows the sender's ID
 * from the request. If the name field is empty, the add button shows a toast and leaves the dialog
 * open. Otherwise it builds a Partner from the sender's ID and the typed name, gives it to the
 * listener and closes.
 */
package hu.dalnelio.development.secretchat.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.Request;

/**
 * Asks a name for the sender of an accepted partner request and hands on the new Partner.
 */
public class PartnerDialog extends DialogFragment {

    private Request mRequest;
    private Listener mListener;

    public interface Listener {
        void onPartnerAdded(Partner partner);
    }

    public static PartnerDialog getInstance(Request request, Listener listener) {
        PartnerDialog partnerDialog = new PartnerDialog();
        // Uses the PinDialog style with no title, unlike the full-screen AppTheme chat dialogs.
        partnerDialog.setStyle(STYLE_NO_TITLE, R.style.PinDialog);
        partnerDialog.mRequest = request;
        partnerDialog.mListener = listener;
        return partnerDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_partner, container, false);

        TextView partnerId = view.findViewById(R.id.partner_id);
        partnerId.setText(mRequest.getFrom());

        final EditText partnerNameEditText = view.findViewById(R.id.partner_name_edit_text);
        TextView addButton = view.findViewById(R.id.add_partner_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String partnerName = partnerNameEditText.getText().toString();
                if (TextUtils.isEmpty(partnerName)) {
                    Toast.makeText(getActivity(), "Partner name is missing!", Toast.LENGTH_SHORT).show();
                } else {
                    Partner partner = new Partner();
                    // The ID comes from the request, not from the user, so Partner equality, which
                    // goes by ID, matches other entries for the same sender.
                    partner.setId(mRequest.getFrom());
                    partner.setName(partnerName);
                    // The listener gets the partner before the dialog is dismissed.
                    mListener.onPartnerAdded(partner);
                    dismiss();
                }
            }
        });

        return view;
    }
}
