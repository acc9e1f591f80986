/*
 * Makes sure a User is stored at process start, saving a new one when PreferencesHelper has none,
 * so later reads of the user find one.
 */
package hu.dalnelio.development.secretchat;

import android.app.Application;

import hu.dalnelio.development.secretchat.db.PreferencesHelper;
import hu.dalnelio.development.secretchat.model.User;

public class SecretChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (PreferencesHelper.getInstance(this).getUser() == null) {
            PreferencesHelper.getInstance(this).saveUser(new User());
        }
    }
}
