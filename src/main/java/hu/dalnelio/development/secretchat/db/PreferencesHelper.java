/*
 * Keeps the local user, its partners, a PIN and two flags in one private SharedPreferences file,
 * with the user stored as Gson JSON. Partner changes go through a read, modify and write of that
 * whole user record.
 */
package hu.dalnelio.development.secretchat.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.User;

public class PreferencesHelper {

    private static final String PREFS_NAME         = "prefs";
    private static final String KEY_USER           = "user";
    private static final String KEY_PIN            = "pin";
    private static final String KEY_APP_ENABLED = "app_enabled";
    private static final String KEY_TUTORIAL = "tutorial";
    private static PreferencesHelper mInstance;

    private SharedPreferences mPreferences;
    private Gson mGson;

    private PreferencesHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mGson = new Gson();
    }

    /**
     * Only the first context passed is kept; later calls ignore their argument.
     */
    public static synchronized PreferencesHelper getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new PreferencesHelper(context);
        }
        return mInstance;
    }

    /**
     * apply writes to disk in the background, but later reads in this process already see the new
     * value.
     */
    private void saveString(String key, String data) {
        mPreferences.edit().putString(key, data).apply();
    }

    private String getString(String key, String defaultData) {
        return mPreferences.getString(key, defaultData);
    }

    private void saveBoolean(String key, boolean data) {
        mPreferences.edit().putBoolean(key, data).apply();
    }

    private boolean getBoolean(String key, boolean defaultData) {
        return mPreferences.getBoolean(key, defaultData);
    }

    public void saveUser(User user) {
        mPreferences.edit().putString(KEY_USER, mGson.toJson(user, User.class)).apply();
    }

    /**
     * Returns null when no user has been saved, since the stored string is then null.
     */
    public User getUser() {
        return mGson.fromJson(mPreferences.getString(KEY_USER, null), User.class);
    }

    /**
     * Expects a saved user, because it calls addPartner on whatever getUser returns; the whole
     * user is then written back.
     */
    public void savePartner(Partner partner) {
        User user = getUser();
        user.addPartner(partner);
        saveUser(user);
    }

    public void removePartner(Partner partner) {
        User user = getUser();
        user.removePartner(partner);
        saveUser(user);
    }

    public void savePin(String pin) {
        saveString(KEY_PIN, pin);
    }

    /**
     * Gives an empty string when no PIN is stored.
     */
    public String getPin() {
        return getString(KEY_PIN, "");
    }

    public void saveAppEnabled(boolean enabled) {
        saveBoolean(KEY_APP_ENABLED, enabled);
    }

    /**
     * Defaults to true until a value is saved, while the tutorial flag defaults to false.
     */
    public boolean isAppEnabled() {
        return getBoolean(KEY_APP_ENABLED, true);
    }

    public void saveTutorialSeen(boolean seen) {
        saveBoolean(KEY_TUTORIAL, seen);
    }

    public boolean isTutorialSeen() {
        return getBoolean(KEY_TUTORIAL, false);
    }
}
