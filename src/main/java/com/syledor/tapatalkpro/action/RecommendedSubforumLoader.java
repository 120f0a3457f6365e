/*
 * Requests one page of recommended subforums for a forum. Each object in the answer's "subforums"
 * array becomes a Subforum stamped with the requested forum id. The list goes to the callback in a
 * SubforumResult together with the answer's result flag, and every response reaches the callback.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.SubforumResult;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The subforums recommended to follow in a forum, from the account web service
 * (/api/forum/recommend_subforums?fid=&page=): {"result":true,"subforums":[{"sfid","name",
 * "parent_name","sub_only","subscribed"}]}.
 */
public class RecommendedSubforumLoader {
    private final Activity activity;

    public RecommendedSubforumLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * forumId goes into the query as is, without encoding. The callback must not be null, since it
     * is called on every response path.
     */
    public void load(final String forumId, int page, final RecommendedSubforumCallback callback) {
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/forum/recommend_subforums")
                + "&fid=" + forumId + "&page=" + page;
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // A missing or non-JSON answer gives a failed result with an empty list, never a
                // null one.
                if (!(obj instanceof JSONObject)) {
                    callback.onRecommendedLoaded(new SubforumResult(false, new ArrayList<Subforum>()));
                    return;
                }
                JSONObject json = (JSONObject) obj;
                ArrayList<Subforum> subforums = new ArrayList<Subforum>();
                JSONArray list = json.optJSONArray("subforums");
                // Entries that are not objects are skipped, and a missing array leaves the list
                // empty; missing fields become "" or false.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    if (o != null) {
                        subforums.add(new Subforum(forumId, o.optString("sfid"), o.optString("name"),
                                o.optString("parent_name"), o.optBoolean("sub_only"), o.optBoolean("subscribed")));
                    }
                }
                // result defaults to true when the answer omits it, so an answer carrying only
                // "subforums" counts as success.
                callback.onRecommendedLoaded(new SubforumResult(json.optBoolean("result", true), subforums));
            }
        });
    }
}
