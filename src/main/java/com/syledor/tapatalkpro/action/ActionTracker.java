package com.syledor.tapatalkpro.action;

import android.content.Context;
import android.net.Uri;

import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

/**
 * Reports account actions to the web services' statistics endpoint: a forum sign-in and changes
 * of the push settings. Fire and forget; the answer is not read.
 */
public class ActionTracker {
    private final Context context;

    public ActionTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A sign-in to a forum as the given forum user id. */
    public void track(String userId) {
        send("forum_login", userId, null, 0);
    }

    /** A push setting ("all", "recommend", …) switched to value (1 on, 0 off). */
    public void trackPushSetting(String userId, String setting, int value) {
        send("push_setting", userId, setting, value);
    }

    private void send(String event, String userId, String setting, int value) {
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/stats/track")
                + "&event=" + event + "&uid=" + Uri.encode(userId == null ? "" : userId);
        if (setting != null) {
            url += "&setting=" + Uri.encode(setting) + "&value=" + value;
        }
        ServiceRequest.get(url, null);
    }
}
