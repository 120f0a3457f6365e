package com.syledor.tapatalkpro.action.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A forum used without signing in: registers this device as a guest of the forum with the web
 * services, which answer a guest id (kept per forum in the default preferences as
 * "guest_id|<forum id>", with the time in "guest_time|<forum id>"), and optionally counts the visit.
 */
public class GuestAccountAction {
    static final long REFRESH_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final ForumStatus forumStatus;

    public GuestAccountAction(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    /**
     * force: ask again even when a guest id younger than a day is kept; showError: a failure is
     * shown as a toast; recordVisit: the service counts this as a visit of the forum.
     */
    public void start(boolean force, final boolean showError, boolean recordVisit) {
        final String forumId = String.valueOf(forumStatus.getId());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean fresh = System.currentTimeMillis() - prefs.getLong("guest_time|" + forumId, 0) < REFRESH_MS
                && prefs.getString("guest_id|" + forumId, "").length() > 0;
        if (fresh && !force && !recordVisit) {
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("fid", forumId);
        form.put("guest_id", prefs.getString("guest_id|" + forumId, ""));
        form.put("visit", recordVisit ? "1" : "0");
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/account/guest");
        ServiceRequest.send(url, form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                JsonConfigReader answer = new JsonConfigReader(obj);
                JSONObject data = obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("data") : null;
                if (answer.optBoolean("result", false) && data != null) {
                    prefs.edit().putString("guest_id|" + forumId, data.optString("guest_id", ""))
                            .putLong("guest_time|" + forumId, System.currentTimeMillis()).apply();
                } else if (showError && !activity.isFinishing()) {
                    Toast.makeText(activity, answer.optString("result_text", "network error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
