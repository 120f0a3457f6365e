package com.syledor.tapatalkpro.ics.tapatalkid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs the account session in to the web services and keeps it in the default preferences under
 * the keys the code reads: "tapatalk_au_id" (int) and "tapatalk_name" (UserInfoPrefs.PrefsKey),
 * "email", and the session token "tapatalk_token". Answers are {"result", "result_text", "data":
 * {au_id, token, username, email}}; callbacks come on the main thread.
 */
public class TapatalkIdSignHelper {
    public static final String PREF_AU_ID = ForumRequestBuilder.PREF_AU_ID;
    public static final String PREF_TOKEN = ForumRequestBuilder.PREF_TOKEN;
    /** UserInfoPrefs.PrefsKey.NAME */
    public static final String PREF_USERNAME = "tapatalk_name";
    public static final String PREF_EMAIL = "email";

    private final Context context;

    public TapatalkIdSignHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Signs in again with the kept session token (the service checks it and may renew it). With no
     * session kept, fails at once with the message "not signed in".
     */
    public void signIn(String forumId, final SignCallback callback) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getInt(PREF_AU_ID, 0) <= 0 || prefs.getString(PREF_TOKEN, "").length() == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSignResult(false, "not signed in");
                }
            });
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("fid", forumId);
        post("/api/user/account/token", form, callback);
    }

    /** Signs in with a user name or e-mail and the password. */
    public void signIn(String forumId, String login, String password, SignCallback callback) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("fid", forumId);
        form.put("login", login);
        form.put("password", password);
        post("/api/user/account/signin", form, callback);
    }

    /** Signs in the account whose e-mail the Facebook login shared, with the Facebook access token. */
    public void signInWithFacebook(String forumId, String fbToken, String fbEmail, String fbName, SignCallback callback) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("fid", forumId);
        form.put("fb_token", fbToken == null ? "" : fbToken);
        form.put("fb_email", fbEmail == null ? "" : fbEmail);
        form.put("fb_name", fbName == null ? "" : fbName);
        post("/api/user/account/signin_facebook", form, callback);
    }

    /**
     * Changes the signed-in account's e-mail (newEmail) or password (newPassword); the current
     * password confirms it. A null new value is not sent.
     */
    public void updateAccount(String password, String newEmail, String newPassword, SignCallback callback) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("password", password);
        if (newEmail != null) {
            form.put("email", newEmail);
        }
        if (newPassword != null) {
            form.put("new_password", newPassword);
        }
        post("/api/user/account/update", form, callback);
    }

    /** True when a session (account id and token) is kept. */
    public static boolean isSignedIn(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getInt(PREF_AU_ID, 0) > 0 && prefs.getString(PREF_TOKEN, "").length() > 0;
    }

    private void post(String path, Map<String, String> form, final SignCallback callback) {
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + path);
        ServiceRequest.send(url, form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (!(obj instanceof JSONObject)) {
                    callback.onSignResult(false, "network error");
                    return;
                }
                JsonConfigReader answer = new JsonConfigReader(obj);
                JSONObject data = ((JSONObject) obj).optJSONObject("data");
                if (!answer.optBoolean("result", false) || data == null) {
                    callback.onSignResult(false, answer.optString("result_text", ""));
                    return;
                }
                saveSession(context, data);
                callback.onSignResult(true, answer.optString("result_text", ""));
            }
        });
    }

    /** Keeps the session of a successful answer. */
    static void saveSession(Context context, JSONObject data) {
        JsonConfigReader reader = new JsonConfigReader(data);
        prefs(context).edit().putInt(PREF_AU_ID, reader.optInt("au_id", 0))
                .putString(PREF_TOKEN, reader.optString("token", ""))
                .putString(PREF_USERNAME, reader.optString("username", ""))
                .putString(PREF_EMAIL, reader.optString("email", "")).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public interface SignCallback {
        void onSignResult(boolean success, String message);
    }
}
