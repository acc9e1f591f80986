/*
 * Covers the PIN kept in the app's preferences. It tests setting the PIN up, changing it and
 * deleting it from the settings page (pager page 2). It also tests the PIN dialog that guards
 * MainActivity at start, and fingerprint unlock through Robolectric's fingerprint shadow. Tests
 * that need a PIN save it with prefs().savePin before starting the activity, so the "pin" dialog
 * comes up instead of the main pager.
 */
package hu.dalnelio.development.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import hu.dalnelio.development.secretchat.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * PIN set up / change / remove, PIN lock and fingerprint unlock.
 */
public class PinTest extends AppTest {

    /**
     * Types into the first field of the "pin" dialog and confirms. The dialog must be showing,
     * because dialog(...) returns null once it is gone, as the fingerprint test asserts.
     */
    private static void enterPin(MainActivity activity, String pin) {
        View pinDialog = dialog(activity, "pin").getView();
        type(pinDialog, R.id.pin_1, pin);
        click(pinDialog.findViewById(R.id.ok));
    }

    /**
     * Fills both PIN fields on the settings page and saves; the app accepts the PIN only when both
     * match and are not empty.
     */
    private void savePin(View settings, String pin1, String pin2) {
        type(settings, R.id.pin_1, pin1);
        type(settings, R.id.pin_2, pin2);
        click(settings.findViewById(R.id.save_button));
    }

    @Test
    public void pinIsSetUpChangedAndRemoved() throws Exception {
        MainActivity activity = startMain();
        View settings = page(activity, 2);
        assertEquals(activity.getString(R.string.pin_setup), text(settings, R.id.setup_modify_button));
        // Without a PIN, the button offers setup and the PIN fields stay hidden until it is
        // clicked; delete stays hidden during setup.
        assertEquals(View.GONE, settings.findViewById(R.id.pin_1).getVisibility());

        click(settings.findViewById(R.id.setup_modify_button));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pin_1).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.delete_button).getVisibility());
        // The match check comes first: "1234" against "4321" fails. An empty pair then fails the
        // length rule, and no PIN is stored.
        savePin(settings, "1234", "4321");
        assertEquals("PINs are not matching", toast());
        savePin(settings, "", "");
        assertEquals("PIN must be at least 1 character long", toast());
        assertFalse(PinUtil.hasPin(app));

        // A matching pair is saved, the form collapses and the button switches to the modify
        // label.
        savePin(settings, "1234", "1234");
        assertEquals("1234", prefs().getPin());
        assertEquals(activity.getString(R.string.pin_modify), text(settings, R.id.setup_modify_button));
        assertEquals(View.GONE, settings.findViewById(R.id.pin_1).getVisibility());

        // Modifying asks the current PIN first.
        click(settings.findViewById(R.id.setup_modify_button));
        enterPin(activity, "1234");
        // Once the current PIN is confirmed, the form reopens with the delete button shown.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.delete_button).getVisibility());
        savePin(settings, "5678", "5678");
        assertEquals("5678", prefs().getPin());

        click(settings.findViewById(R.id.setup_modify_button));
        enterPin(activity, "5678");
        // Delete asks for confirmation; the positive button removes the PIN and restores the setup
        // label.
        click(settings.findViewById(R.id.delete_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PinUtil.hasPin(app));
        assertEquals(activity.getString(R.string.pin_setup), text(settings, R.id.setup_modify_button));
    }

    @Test
    public void rightPinOpensMainScreen() throws Exception {
        prefs().savePin("1234");
        MainActivity activity = startMain();
        // With a PIN stored, the pager is not built until the right PIN is entered; it then opens
        // on the messages page, 1.
        assertNull(activity.findViewById(R.id.view_pager));

        enterPin(activity, "1234");
        assertEquals(1, pager(activity).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPinOrCancelClosesActivity() throws Exception {
        prefs().savePin("1234");
        MainActivity activity = startMain();
        // A wrong PIN shows a toast and finishes the activity without building the pager.
        enterPin(activity, "9999");
        assertEquals("wrong PIN", toast());
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.view_pager));

        // On a fresh activity, cancelling the PIN dialog finishes it as well.
        activity = start();
        dialog(activity, "pin").getDialog().cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recognisedFingerprintOpensMainScreen() throws Exception {
        // The fingerprint feature, detected hardware and one enrolled fingerprint make the PIN
        // dialog open in fingerprint mode, with the PIN field hidden.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        prefs().savePin("1234");
        MainActivity activity = startMain();

        View pinDialog = dialog(activity, "pin").getView();
        assertEquals(View.VISIBLE, pinDialog.findViewById(R.id.fingerprint_layout).getVisibility());
        assertEquals(View.GONE, pinDialog.findViewById(R.id.pin_1).getVisibility());
        // The enter-PIN button switches to typing a PIN and hides itself.
        click(pinDialog.findViewById(R.id.enter_pin_button));
        assertEquals(View.VISIBLE, pinDialog.findViewById(R.id.pin_1).getVisibility());
        assertEquals(View.GONE, pinDialog.findViewById(R.id.enter_pin_button).getVisibility());

        // A successful scan unlocks the activity: the pager exists and the PIN dialog is gone.
        fingerprints.authenticationSucceeds();
        idle();
        assertNotNull(pager(activity));
        assertNull(dialog(activity, "pin"));
    }
}
