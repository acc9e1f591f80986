/*
 * Hosts the PIN setup and change controls, an on/off toggle for the app, and links to store pages,
 * sharing, the web site and email. PIN state lives in PreferencesHelper, where an empty PIN means
 * none is set; updateSetupModifyButton reads it to decide whether the main button opens setup
 * directly or asks for the current PIN first. The form is two entry fields, a save button and,
 * only when changing an existing PIN, a delete button; saving or deleting writes the PIN,
 * refreshes the button and hides the form again.
 */
package hu.dalnelio.development.secretchat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import hu.dalnelio.development.secretchat.PinUtil;
import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.Util;
import hu.dalnelio.development.secretchat.db.PreferencesHelper;

public class SettingsFragment extends Fragment {

    /**
     * Reused for both setup and modify; its label and click listener are replaced by
     * updateSetupModifyButton after each PIN change.
     */
    private TextView mPinSetupModifyButton;
    /**
     * Both entries go to PinUtil.checkPin before anything is saved.
     */
    private EditText mPinEditText_1;
    private EditText mPinEditText_2;
    private TextView mPinSaveButton;
    private TextView mPinDeleteButton;

    /**
     * The container around the PIN controls, re-laid-out in resetLayout.
     */
    private LinearLayout mLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mPinSetupModifyButton = view.findViewById(R.id.setup_modify_button);
        mPinEditText_1 = view.findViewById(R.id.pin_1);
        mPinEditText_2 = view.findViewById(R.id.pin_2);
        mPinSaveButton = view.findViewById(R.id.save_button);
        mPinDeleteButton = view.findViewById(R.id.delete_button);

        mLayout = view.findViewById(R.id.pin_layout);

        mPinSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin1 = mPinEditText_1.getText().toString();
                String pin2 = mPinEditText_2.getText().toString();

                // Only a PIN that passes PinUtil.checkPin is stored; on failure the form stays
                // open with its text.
                if (PinUtil.checkPin(getActivity(), pin1, pin2)) {
                    PreferencesHelper.getInstance(getActivity()).savePin(pin1);
                    // The button is refreshed first so it matches the new PIN, then the form
                    // closes.
                    updateSetupModifyButton();
                    hidePinEditLayout();
                }
            }
        });

        mPinDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog();
            }
        });

        // Every new view starts with the form hidden and the button matching the stored PIN.
        resetLayout();


        ToggleButton toggleButton = view.findViewById(R.id.toggle_button);
        // The stored state is set before the listener is attached, so this initial setChecked does
        // not trigger a save.
        toggleButton.setChecked(PreferencesHelper.getInstance(getActivity()).isAppEnabled());
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on also calls Util.setApplicationEnabled; turning off only stores the
                // flag.
                if (isChecked) {
                    Util.setApplicationEnabled(getActivity(), true);
                }

                PreferencesHelper.getInstance(getActivity()).saveAppEnabled(isChecked);
            }
        });

        TextView version = view.findViewById(R.id.version);
        // The version text is a fixed string, not read from the package.
        version.setText("Version: 1.5");

        ImageView bubblesAd = view.findViewById(R.id.bubbles_ad_img);
        bubblesAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openBubblesOnGooglePlay(getActivity());
            }
        });

        LinearLayout rate = view.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openSecretChatOnGooglePlay(getActivity());
            }
        });

        LinearLayout share = view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareSecretChat(getActivity());
            }
        });

        LinearLayout info = view.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openSecretChatWebSite(getActivity());
            }
        });

        LinearLayout apps = view.findViewById(R.id.apps);
        apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openDeveloperOnGooglePlay(getActivity());
            }
        });

        LinearLayout email = view.findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.sendEmailToDeveloper(getActivity());
            }
        });

        return view;
    }

    private void showConfirmDeleteDialog() {
        AlertDialog confirmDeleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Are you sure you want to remove PIN?")
                .setPositiveButton("REMOVE PIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing an empty string removes the PIN, because updateSetupModifyButton
                        // treats an empty value as no PIN.
                        PreferencesHelper.getInstance(getActivity()).savePin("");
                        updateSetupModifyButton();
                        hidePinEditLayout();
                        // After the empty PIN is saved, the refresh and hide above make the button
                        // offer setup again.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Both buttons dismiss explicitly; only the positive one changes the PIN.
        confirmDeleteDialog.show();
    }

    private void updateSetupModifyButton() {
        String pin = PreferencesHelper.getInstance(getActivity()).getPin();

        // With no PIN the button opens the setup form directly; with a stored PIN it first asks
        // for it through PinUtil.doWithPinCheck and opens the edit form only if it was entered
        // correctly.
        if (TextUtils.isEmpty(pin)) {
            mPinSetupModifyButton.setText(getString(R.string.pin_setup));
            mPinSetupModifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPinSetupLayout();
                }
            });
        } else {
            mPinSetupModifyButton.setText(getString(R.string.pin_modify));
            mPinSetupModifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the host to AppCompatActivity, the type doWithPinCheck takes.
                    PinUtil.doWithPinCheck((AppCompatActivity) getActivity(), new PinUtil.PinListener() {
                        @Override
                        public void onPinEntered(boolean enteredSuccessful) {
                            if (enteredSuccessful) {
                                showPinEditLayout();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears old input and shows the form without a delete button, since there is no PIN to
     * delete.
     */
    private void showPinSetupLayout() {
        mPinEditText_1.setText("");
        mPinEditText_2.setText("");

        mPinSetupModifyButton.setVisibility(View.GONE);
        mPinEditText_1.setVisibility(View.VISIBLE);
        mPinEditText_2.setVisibility(View.VISIBLE);
        mPinSaveButton.setVisibility(View.VISIBLE);
        mPinDeleteButton.setVisibility(View.GONE);
    }

    /**
     * Same as the setup form but with the delete button shown; it is reached only after the
     * current PIN was checked.
     */
    private void showPinEditLayout() {
        mPinEditText_1.setText("");
        mPinEditText_2.setText("");

        mPinSetupModifyButton.setVisibility(View.GONE);
        mPinEditText_1.setVisibility(View.VISIBLE);
        mPinEditText_2.setVisibility(View.VISIBLE);
        mPinSaveButton.setVisibility(View.VISIBLE);
        mPinDeleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Inverse of the two show methods: only the setup/modify button stays visible.
     */
    private void hidePinEditLayout() {
        mPinSetupModifyButton.setVisibility(View.VISIBLE);
        mPinEditText_1.setVisibility(View.GONE);
        mPinEditText_2.setVisibility(View.GONE);
        mPinSaveButton.setVisibility(View.GONE);
        mPinDeleteButton.setVisibility(View.GONE);
    }

    private void resetLayout() {
        updateSetupModifyButton();
        hidePinEditLayout();

        // Asks the PIN layout to re-measure after the visibility changes.
        mLayout.requestLayout();
    }
}
