/*
 * Draws a home-screen widget whose look and click action depend on a state number sent with each
 * update broadcast. updateWidget packs one widget id and a state into an ACTION_APPWIDGET_UPDATE
 * broadcast aimed at this provider. onReceive copies the state into mState before the base class
 * dispatches to onUpdate, which then builds the views for each id. Clicking a drawn widget starts
 * MyIntentService with the widget id and the state that was shown.
 */
package hu.dalnelio.development.secretchat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * State codes carried in the "state" extra; onUpdate draws only INVISIBLE and WAITING.
     */
    public class State {
        public static final int INVISIBLE = 0;
        public static final int WAITING = 1;
        public static final int SUCCESS = 2;
        public static final int FAIL = 3;
    }

    /**
     * Set by onReceive from the incoming broadcast and read by onUpdate during the same dispatch;
     * a broadcast without the extra gives INVISIBLE (0).
     */
    private int mState;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget);
            // SUCCESS and FAIL match neither branch, so such ids get the bare layout with no click
            // intent attached.
            if (mState == State.INVISIBLE) {
                views.setViewVisibility(R.id.icon, View.GONE);
                views.setViewVisibility(R.id.text, View.GONE);
                Intent intent = new Intent(context, MyIntentService.class);
                intent.putExtra("widget_id", appWidgetId);
                intent.putExtra("state", State.INVISIBLE);
                // The widget id as request code gives each widget its own PendingIntent, and
                // FLAG_UPDATE_CURRENT makes it carry this state's extras.
                PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget, pendingIntent);
            } else if (mState == State.WAITING) {
                views.setViewVisibility(R.id.icon, View.VISIBLE);
                views.setImageViewResource(R.id.icon, R.drawable.ic_fingerprint);
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setTextViewText(R.id.text, "Touch sensor");
                Intent intent = new Intent(context, MyIntentService.class);
                intent.putExtra("widget_id", appWidgetId);
                intent.putExtra("state", State.WAITING);
                PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget, pendingIntent);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    public static void updateWidget(Context context, int widgetId, int state) {
        Intent intent = new Intent(context, MyAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = {widgetId};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before super.onReceive, which calls onUpdate for an update action.
        mState = intent.getIntExtra("state", State.INVISIBLE);
        super.onReceive(context, intent);
    }
}
