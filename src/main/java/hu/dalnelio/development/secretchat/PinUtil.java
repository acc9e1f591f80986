/*
 * Gates actions behind the PIN kept by PreferencesHelper and checks PIN input. doWithPinCheck
 * answers through PinListener: with no stored PIN it reports true at once, inside the call.
 * Otherwise it shows PinDialog and reports true for a matching PIN or a fingerprint success, and
 * false for a wrong PIN or a cancel. The two checkPin overloads show a toast for each rejection.
 */
package hu.dalnelio.development.secretchat;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import hu.dalnelio.development.secretchat.db.PreferencesHelper;
import hu.dalnelio.development.secretchat.dialog.PinDialog;

public class PinUtil {

    public interface PinListener {
        void onPinEntered(boolean entered);
    }

    /**
     * An empty or missing saved PIN counts as no PIN.
     */
    public static boolean hasPin(Context context) {
        return !TextUtils.isEmpty(PreferencesHelper.getInstance(context).getPin());
    }

    public static void doWithPinCheck(final AppCompatActivity appCompatActivity, final PinListener pinListener) {
        if (hasPin(appCompatActivity)) {
            PinDialog dialog = PinDialog.getInstance(new PinDialog.Listener() {
                @Override
                public void onPinEntered(String pin) {
                    if (checkPin(appCompatActivity, pin)) {
                        pinListener.onPinEntered(true);
                    } else {
                        pinListener.onPinEntered(false);
                    }
                }

                @Override
                public void onFingerprintAuthentication() {
                    pinListener.onPinEntered(true);
                }

                @Override
                public void onCancel() {
                    pinListener.onPinEntered(false);
                }
            });
            dialog.show(appCompatActivity.getSupportFragmentManager(), "pin");
        } else {
            pinListener.onPinEntered(true);
        }
    }

    /**
     * Checks a PIN typed twice: either one empty gives the length toast, then unequal strings give
     * the mismatch toast, and only two equal non-empty strings return true, e.g. "12" and "12".
     */
    public static boolean checkPin(Context context, String pin1, String pin2) {
        boolean result = false;
        if (TextUtils.isEmpty(pin1) || TextUtils.isEmpty(pin2)) {
            Toast.makeText(context, "PIN must be at least 1 character long", Toast.LENGTH_SHORT).show();
        } else if (!pin1.equals(pin2)) {
            Toast.makeText(context, "PINs are not matching", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * pin must be non-null because equals is called on it; a saved PIN of null never matches.
     */
    public static boolean checkPin(Context context, String pin) {
        boolean result = false;
        String savedPin = PreferencesHelper.getInstance(context).getPin();
        if (!pin.equals(savedPin)) {
            Toast.makeText(context, "wrong PIN", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}
