package com.syledor.tapatalkpro.action;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.listener.OnStatusChangeListener;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

/**
 * Tells the account service that the account follows a forum or no longer does, so the forum's
 * topics come into (or leave) the account's feed: "/api/directory/forum/follow" or
 * "/api/directory/forum/unfollow" with fid=. The listener (may be null) hears 0 on success, else 1
 * with the service's text.
 */
public class ForumFeedAction {

    private final Context context;

    public ForumFeedAction(Context context) {
        this.context = context;
    }

    public void updateFollowState(TapatalkForum forum, boolean follow, final OnStatusChangeListener listener) {
        if (forum == null || forum.getId() == null) {
            return;
        }
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL
                + (follow ? "/api/directory/forum/follow" : "/api/directory/forum/unfollow")) + "&fid=" + forum.getId();
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object answer) {
                if (listener == null) {
                    return;
                }
                boolean ok = answer instanceof JSONObject && ((JSONObject) answer).optBoolean("result", false);
                listener.onRequestFinish(ok ? 0 : 1, answer instanceof JSONObject ? ((JSONObject) answer).optString("result_text", "") : "");
            }
        });
    }
}
