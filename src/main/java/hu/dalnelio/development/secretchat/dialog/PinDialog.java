/*
 * Unlock dialog that asks for a PIN or, when the device has fingerprint hardware and an enrolled
 * fingerprint, starts a fingerprint check first, with a button to switch to typing the PIN.
 * Results go to a Listener: the typed PIN, a successful fingerprint, or a cancel from a back
 * press, an outside touch or a fingerprint error. The dialog dismisses itself after each of these
 * outcomes. onPause cancels a running fingerprint check through the shared CancellationSignal, and
 * the cancel error this produces is ignored.
 */
package hu.dalnelio.development.secretchat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hu.dalnelio.development.secretchat.R;

public class PinDialog extends DialogFragment {

    /**
     * Set only through setListener or getInstance; every callback checks it for null before use.
     */
    private Listener mListener;
    private TextView mOkButton;
    private TextView mEnterPinButton;
    private EditText mPinEditText;

    /**
     * Created when a fingerprint check starts and cleared in onPause.
     */
    private CancellationSignal mCancellationSignal;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onPinEntered(String pin);
        void onFingerprintAuthentication();
        void onCancel();
    }

    /**
     * Applies the no-title PinDialog style before the dialog is shown.
     */
    public static PinDialog getInstance(Listener listener) {
        PinDialog pinDialog = new PinDialog();
        pinDialog.setStyle(STYLE_NO_TITLE, R.style.PinDialog);
        pinDialog.setListener(listener);
        return pinDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pin, container, false);

        mPinEditText = view.findViewById(R.id.pin_1);
        // The keyboard's Done action submits the same way as the OK button; returning false for
        // other actions leaves them to the default handling.
        mPinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPinEntered();
                    handled = true;
                }
                return handled;
            }
        });
        mPinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // OK is shown only while the field has text. The watcher fires only on later edits, so
            // mOkButton is assigned below before any typing can happen.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() > 0) {
                    mOkButton.setVisibility(View.VISIBLE);
                } else {
                    mOkButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mOkButton = view.findViewById(R.id.ok);
        // Hidden at start because the field begins empty.
        mOkButton.setVisibility(View.GONE);
        mEnterPinButton = view.findViewById(R.id.enter_pin_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered();
            }
        });

        // Switches from the fingerprint view to the PIN field; the fingerprint check keeps
        // running.
        mEnterPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnterPinButton.setVisibility(View.GONE);
                mPinEditText.setVisibility(View.VISIBLE);
            }
        });

        // Runs after all views are found, because it changes the visibility of the field and both
        // buttons.
        initFingerprint(view);

        return view;
    }

    /**
     * Reports the typed text, which can be empty when sent by the Done key, then dismisses even
     * when no listener is set.
     */
    private void onPinEntered() {
        if(mListener != null && mPinEditText != null) {
            String pin = mPinEditText.getText().toString();
            mListener.onPinEntered(pin);
        }
        dismissAllowingStateLoss();
    }

    private void initFingerprint(View view) {
        final LinearLayout fingerprintLayout = view.findViewById(R.id.fingerprint_layout);
        final TextView fingerprintText = view.findViewById(R.id.fingerprint_text);
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getActivity());
        // Both checks must pass; hardware without an enrolled fingerprint falls back to the PIN
        // field.
        boolean isFingerprintMethodUsable = fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
        if(isFingerprintMethodUsable) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            mPinEditText.setVisibility(View.GONE);
            mOkButton.setVisibility(View.GONE);
            mEnterPinButton.setVisibility(View.VISIBLE);
            mCancellationSignal = new CancellationSignal();
            // Passes no crypto object and no flags; the callbacks below drive the rest of the
            // flow.
            fingerprintManager.authenticate(null, 0, mCancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    // FINGERPRINT_ERROR_CANCELED comes from the cancellation triggered in onPause
                    if(errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        if(getActivity() != null) {
                            Toast.makeText(getActivity(), errString, Toast.LENGTH_SHORT).show();
                        }
                        // Any other error closes the dialog and reports a cancel to the listener,
                        // after a toast if the fragment is still attached.
                        dismissAllowingStateLoss();
                        if(mListener != null) {
                            mListener.onCancel();
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);
                    // Help messages and failed attempts only update the text and leave the check
                    // running, so the user can try again.
                    fingerprintText.setText(helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), "authentication succeeded", Toast.LENGTH_SHORT).show();
                    }
                    // The listener is told before the dialog dismisses.
                    if(mListener != null) {
                        mListener.onFingerprintAuthentication();
                    }
                    dismissAllowingStateLoss();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    fingerprintText.setText("authentication failed, please try again");
                }

            }, null);
        } else {
            // With no usable fingerprint only the PIN field is shown, and OK appears once text is
            // typed.
            fingerprintLayout.setVisibility(View.GONE);
            mPinEditText.setVisibility(View.VISIBLE);
            mEnterPinButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onPause() {
        // Ends the fingerprint check when the dialog leaves the foreground; nulling the field
        // makes a second pause do nothing.
        super.onPause();
        if(mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title, in addition to the no-title style set in getInstance.
        dialog.requestWindowFeature(
                Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sized here, once the dialog window exists: full width, content height, and a
            // transparent background so only the layout's own drawing shows.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
