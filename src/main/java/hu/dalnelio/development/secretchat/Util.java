package hu.dalnelio.development.secretchat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import hu.dalnelio.development.secretchat.activity.MainActivity;

/**
 * Chat channel keys, showing or hiding the app's launcher entry, and the links out of the app.
 */
public class Util {

    private static final String STORE_URL = "https://play.google.com/store/";
    private static final String SECRET_CHAT_ON_STORE = STORE_URL + "apps/details?id=hu.dalnelio.development.secretchat";

    /**
     * The key of the conversation of two users: the two IDs in sorted order, so both partners get
     * the same key.
     */
    public static String getChanel(String user, String partner) {
        return user.compareTo(partner) < 0 ? user + "_" + partner : partner + "_" + user;
    }

    /**
     * Enables or disables the launcher entry (MainActivity) without killing the app, so the
     * app's icon comes back or hides.
     */
    public static void setApplicationEnabled(Context context, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MainActivity.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void openSecretChatOnGooglePlay(Context context) {
        open(context, SECRET_CHAT_ON_STORE);
    }

    public static void openBubblesOnGooglePlay(Context context) {
        open(context, STORE_URL + "search?c=apps&q=Bubbles");
    }

    public static void openDeveloperOnGooglePlay(Context context) {
        open(context, STORE_URL + "search?c=apps&q=dalnelio");
    }

    public static void openSecretChatWebSite(Context context) {
        open(context, context.getString(R.string.web_site_url));
    }

    public static void shareSecretChat(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, SECRET_CHAT_ON_STORE);
        context.startActivity(Intent.createChooser(intent, "Share the app"));
    }

    public static void sendEmailToDeveloper(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.developer_email))));
    }

    private static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
