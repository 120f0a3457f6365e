/*
 * Requests one page of forums related to a forum and turns each object in the answer's "forums"
 * array into a TapatalkForum. The forums go into a ForumListBean together with the has_more flag
 * and the local receive time. The listener is called once for each response.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumListBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Forums related to a forum, from the account web service (/api/forum/related?fid=&page=&since=):
 * {"result":true,"forums":[forum json...],"has_more":false}. A failed request gives null.
 */
public class RelatedTopicsAction {
    private final Activity activity;

    public RelatedTopicsAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * forumId is appended with string concatenation, so a null Integer appears as the text "null"
     * in the query; page and since go in unchanged.
     */
    public void load(Integer forumId, int page, long since, final RelatedTopicsListener listener) {
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/forum/related")
                + "&fid=" + forumId + "&page=" + page + "&since=" + since;
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (!(obj instanceof JSONObject)) {
                    listener.onTopicsLoaded(null);
                    return;
                }
                JSONObject json = (JSONObject) obj;
                ArrayList<TapatalkForum> forums = new ArrayList<TapatalkForum>();
                // Entries that are not objects are skipped, and a missing "forums" array yields an
                // empty, non-null list.
                JSONArray list = json.optJSONArray("forums");
                for (int i = 0; list != null && i < list.length(); i++) {
                    if (list.optJSONObject(i) != null) {
                        forums.add(new TapatalkForum(list.optJSONObject(i)));
                    }
                }
                ForumListBean bean = new ForumListBean();
                bean.setForums(forums);
                // has_more is false when the answer omits it.
                bean.setHasMore(json.optBoolean("has_more"));
                // The timestamp is this device's clock when the answer was parsed, not a value
                // sent by the service.
                bean.setTimestamp(System.currentTimeMillis());
                listener.onTopicsLoaded(bean);
            }
        });
    }
}
