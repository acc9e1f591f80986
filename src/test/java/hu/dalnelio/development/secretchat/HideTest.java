/*
 * The first test flips the toggle on page 2 and follows both the saved setting and the launcher
 * entry. The entry is shown again at once when turned on, but hidden only on pause when turned
 * off. The widget tests give Robolectric's fingerprint shadow a sensor and an enrolled print, or
 * neither, and drive taps through tap, which runs MyIntentService by hand. The version tests write
 * secret_chat/version before or after start and look for the dialog that carries a download
 * button: 7 brings it up, 6 or no value does not.
 */
package hu.dalnelio.development.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.View;
import android.widget.ToggleButton;

import com.google.firebase.database.FirebaseDatabase;

import hu.dalnelio.development.secretchat.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Hiding the app, the secret widget and the new-version notice.
 */
public class HideTest extends AppTest {

    /**
     * Same link Util builds for the app's store page.
     */
    private static final Uri STORE_PAGE = Uri.parse("https://play.google.com/store/apps/details?id=hu.dalnelio.development.secretchat");

    /**
     * Any state but disabled counts as shown, including the manifest default.
     */
    private boolean launcherEnabled() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MainActivity.class))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    private static void setVersion(long version) {
        FirebaseDatabase.getInstance().getReference("secret_chat").child("version").setValue(version);
    }

    /**
     * Other dialogs, or one already closed, yield null.
     */
    private static Dialog newVersionDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.download_button) != null ? dialog : null;
    }

    @Test
    public void toggleOffHidesOnLeavingAndToggleOnShowsAtOnce() throws Exception {
        MainActivity activity = startMain();
        ToggleButton toggle = page(activity, 2).findViewById(R.id.toggle_button);
        assertTrue(toggle.isChecked());

        // The setting changes at once, but the launcher entry stays until the activity pauses.
        toggle.performClick();
        assertFalse(prefs().isAppEnabled());
        assertTrue(launcherEnabled());
        controller.pause();
        assertFalse(launcherEnabled());

        // Turned back on while resumed, the entry is shown before any pause, and the next pause
        // keeps it.
        controller.resume();
        toggle.performClick();
        assertTrue(prefs().isAppEnabled());
        assertTrue(launcherEnabled());
        controller.pause();
        assertTrue(launcherEnabled());
    }

    @Test
    public void widgetTapAndRecognisedPrintOpenTheApp() {
        // Feature, hardware and one enrolled print together let MyIntentService reach authenticate
        // instead of finishing at once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Starts from a hidden launcher entry; the new widget shows neither icon nor text.
        Util.setApplicationEnabled(app, false);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget);
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.text).getVisibility());

        tap(widgets, widget);
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.icon).getVisibility());
        assertEquals("Touch sensor", text(widgets.getViewFor(widget), R.id.text));

        // Success enables the launcher entry, starts MainActivity in a new task and hides the
        // widget again.
        fingerprints.authenticationSucceeds();
        idle();
        assertTrue(launcherEnabled());
        Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.icon).getVisibility());

        // Still tappable: a second tap while waiting, or a failed print, hides the prompt again.
        tap(widgets, widget);
        // The widget is hidden again, so this tap starts another wait; the next tap arrives with a
        // state other than hidden and ends it.
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.text).getVisibility());
        tap(widgets, widget);
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.text).getVisibility());
        // A third wait, ended this time by a failed print.
        tap(widgets, widget);
        fingerprints.authenticationFails();
        idle();
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.text).getVisibility());
    }

    @Test
    public void widgetWithoutEnrolledPrintsStaysHidden() {
        Util.setApplicationEnabled(app, false);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget);

        tap(widgets, widget);
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.text).getVisibility());
        assertFalse(launcherEnabled());
    }

    @Test
    public void newVersionDialogOpensStorePage() throws Exception {
        setVersion(7);
        MainActivity activity = startMain();
        Dialog dialog = newVersionDialog();
        assertEquals(activity.getString(R.string.new_version_msg_when_enabled), text(dialog.getWindow().getDecorView(), R.id.message));

        // The store page opens and the dialog closes, yet it is showing again after a pause and
        // resume.
        click(dialog.findViewById(R.id.download_button));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getData());
        assertFalse(dialog.isShowing());

        controller.pause().resume();
        idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noDialogForCurrentOrMissingVersion() throws Exception {
        startMain();
        assertEquals(null, newVersionDialog());
        // Written after start, so only the resume below can see it.
        setVersion(6);
        controller.pause().resume();
        idle();
        assertEquals(null, newVersionDialog());
    }

    @Test
    public void newVersionOnHiddenAppShowsItForTheStore() throws Exception {
        // With the app hidden, the button text differs. Clicking the button shows the launcher
        // entry, which stays through the first pause and is hidden again on the pause after the
        // next resume.
        prefs().saveAppEnabled(false);
        setVersion(7);
        MainActivity activity = startMain();
        Dialog dialog = newVersionDialog();
        assertEquals(activity.getString(R.string.download_btn_when_disabled), text(dialog.getWindow().getDecorView(), R.id.download_button));

        click(dialog.findViewById(R.id.download_button));
        assertTrue(launcherEnabled());
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getData());
        controller.pause();
        assertTrue(launcherEnabled());
        controller.resume();
        controller.pause();
        assertFalse(launcherEnabled());
    }

    /**
     * Taps the widget: its PendingIntent starts MyIntentService, which runs its intent.
     */
    private void tap(ShadowAppWidgetManager widgets, int widget) {
        widgets.getViewFor(widget).findViewById(R.id.widget).performClick();
        idle();
        // The widget's PendingIntent only records the service intent; the test takes it from the
        // shadow and runs it on this thread with handleIntent.
        Intent service = shadowOf((android.app.Application) app).getNextStartedService();
        Robolectric.buildIntentService(MyIntentService.class, service).create().handleIntent();
        idle();
    }
}
