package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The app's feature switches sent by the web services, kept in the default preferences as the JSON
 * they came in ("function_config").
 */
public class FunctionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String PREF_KEY = "function_config";

    private final int ssoTokenExpireDay;
    private final int gotoPreviousBottomEnabled;

    private FunctionConfig(JSONObject json) {
        ssoTokenExpireDay = json.optInt("sso_token_expire_day", 6);
        gotoPreviousBottomEnabled = json.optInt("goto_previous_bottom", 0);
    }

    /** The kept config, or null when none was received yet (or it can't be read). */
    public static FunctionConfig getFunctionConfig(Context context) {
        if (context == null) {
            return null;
        }
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return new FunctionConfig(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps a config received from the web services and returns it. */
    public static FunctionConfig save(Context context, JSONObject json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY, json.toString()).apply();
        return new FunctionConfig(json);
    }

    /** Days a single-sign-on token stays valid. */
    public int getSsoTokenExpireDay() {
        return ssoTokenExpireDay;
    }

    /** 1 shows the "go to previous page" button at the bottom of a thread page. */
    public int getGotoPreviousBottomEnabled() {
        return gotoPreviousBottomEnabled;
    }
}
