package com.syledor.tapatalkpro.action;

import android.content.Context;

import com.syledor.tapatalkpro.action.follow.ActionCallback;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import java.util.HashMap;

/**
 * Follows several accounts at once (e.g. the people found among the device's contacts, or a whole
 * group of suggested people) at the people service; the signed-in account is the follower. The
 * followed accounts are mirrored in the local FOLLOWING_USER table.
 */
public class FollowAction {
    private final Context context;

    public FollowAction(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** @param auids account ids joined by commas */
    public void followUsers(String auids, final ActionCallback callback) {
        if (auids == null || auids.trim().length() == 0) {
            return;
        }
        HashMap<String, String> form = new HashMap<>();
        form.put("au_ids", auids);
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/follow_users");
        ServiceRequest.send(url, form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                NetworkResponse response = NetworkResponse.parse(obj);
                if (response != null && response.isSuccess() && callback != null) {
                    callback.onSuccess();
                }
            }
        });
        for (String id : auids.split(",")) {
            try {
                UserBean user = new UserBean();
                user.setAuid(Integer.parseInt(id.trim()));
                user.setIsFollowing(true);
                SubforumCache2.getDaoSession().getFollowingUserDao().insertOrReplace(user);
            } catch (RuntimeException e) {
                // not a number, or no local store: the service still has the follow
            }
        }
    }
}
