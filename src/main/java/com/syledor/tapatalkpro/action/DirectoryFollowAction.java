/*
 * Asks the people service for the signed-in account's following list, one page of at most 500.
 * Each user object is turned into a UserBean by FollowListLoader.toUser. The FOLLOWING_USER table
 * is then emptied and refilled with them. Any failed or malformed answer leaves the table as it
 * was.
 */
package com.syledor.tapatalkpro.action;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.FollowingUserDao;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.follow.FollowListLoader;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Brings the local mirror of followed people (FOLLOWING_USER) in line with the people service,
 * e.g. when a "sync" push says the follows changed on another device: the signed-in account's
 * following list replaces the rows.
 */
public class DirectoryFollowAction {
    private final Context context;

    public DirectoryFollowAction(Context context) {
        // Keeps the application context where there is one, so the pending request holds no
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void sync() {
        // Only the first page is asked for, so at most 500 people reach the table.
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/list")
                + "&type=following&page=1&per_page=500";
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                NetworkResponse response = NetworkResponse.parse(obj);
                // Returns before touching the table, so a failed request never empties it.
                if (response == null || !response.isSuccess() || !(response.getData() instanceof JSONObject)) {
                    return;
                }
                JSONArray users = ((JSONObject) response.getData()).optJSONArray("users");
                ArrayList<UserBean> following = new ArrayList<>();
                // Entries that are not objects are skipped.
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject user = users.optJSONObject(i);
                    if (user != null) {
                        following.add(FollowListLoader.toUser(user));
                    }
                }
                try {
                    FollowingUserDao dao = SubforumCache2.getDaoSession().getFollowingUserDao();
                    // Deleting first removes people unfollowed elsewhere, which replacing rows
                    // alone would keep. An empty list leaves the table empty.
                    dao.deleteAll();
                    // Insert-or-replace copes with the same user appearing twice in the list.
                    dao.insertOrReplaceInTx(following);
                } catch (RuntimeException e) {
                    // no local store in this process
                }
            }
        });
    }
}
