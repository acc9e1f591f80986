package hu.dalnelio.development.secretchat;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import hu.dalnelio.development.secretchat.MyAppWidgetProvider.State;
import hu.dalnelio.development.secretchat.activity.MainActivity;

/**
 * Handles a tap on the widget. On the hidden widget it shows the sensor prompt and listens for a
 * fingerprint: a recognised one enables the app and opens MainActivity, where the PIN check still
 * applies. A failed print, an error, a device without a sensor or enrolled prints, and a tap
 * while waiting all bring the widget back to hidden.
 */
public class MyIntentService extends IntentService {

    /**
     * The fingerprint authentication under way, if any; only its own callbacks act.
     */
    private static CancellationSignal sCancellationSignal;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        final int widgetId = intent.getIntExtra("widget_id", 0);
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);

        final CancellationSignal cancellationSignal = new CancellationSignal();
        synchronized (MyIntentService.class) {
            if (sCancellationSignal != null) {
                sCancellationSignal.cancel();
            }
            sCancellationSignal = cancellationSignal;
        }

        if (intent.getIntExtra("state", State.INVISIBLE) != State.INVISIBLE
                || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            finish(context, widgetId, cancellationSignal);
            return;
        }

        MyAppWidgetProvider.updateWidget(context, widgetId, State.WAITING);
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (finish(context, widgetId, cancellationSignal)) {
                    Util.setApplicationEnabled(context, true);
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                finish(context, widgetId, cancellationSignal);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                finish(context, widgetId, cancellationSignal);
            }
        }, null);
    }

    /**
     * Ends the authentication of this signal and hides the widget again; false when a newer tap
     * has taken over.
     */
    private static boolean finish(Context context, int widgetId, CancellationSignal cancellationSignal) {
        synchronized (MyIntentService.class) {
            if (sCancellationSignal != cancellationSignal) {
                return false;
            }
            sCancellationSignal = null;
        }
        cancellationSignal.cancel();
        MyAppWidgetProvider.updateWidget(context, widgetId, State.INVISIBLE);
        return true;
    }
}
