package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;

/**
 * The account-ID session (the user's account with the app's web services, not a forum login).
 * Nothing is held in memory: every read goes to the default preferences, where the account sign-in
 * keeps it (TapatalkIdSignHelper: "tapatalk_au_id", "tapatalk_token", "tapatalk_username",
 * "email"), so a session saved before a restart is found again and a sign-out is seen at once.
 */
public final class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        Context context = TapatalkApp.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    /** The account id (au_id); 0 when nobody is signed in. */
    public int getAuid() {
        int auid = prefs().getInt(TapatalkIdSignHelper.PREF_AU_ID, 0);
        return auid > 0 ? auid : 0;
    }

    /** The account's user id, which is its au_id. */
    public int getUserId() {
        return getAuid();
    }

    public String getUserName() {
        return prefs().getString(TapatalkIdSignHelper.PREF_USERNAME, "");
    }

    public String getEmail() {
        return prefs().getString(TapatalkIdSignHelper.PREF_EMAIL, "");
    }

    /** The session token the forums accept for single sign-on; "" when there is none. */
    public String getToken() {
        return prefs().getString(TapatalkIdSignHelper.PREF_TOKEN, "");
    }

    public boolean hasSsoToken() {
        return getToken().length() > 0;
    }

    /** Signed in: an account id and a token are both kept. */
    public boolean isLoggedIn() {
        return getAuid() > 0 && hasSsoToken();
    }
}
