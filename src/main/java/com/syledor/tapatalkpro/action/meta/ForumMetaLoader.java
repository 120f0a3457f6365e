package com.syledor.tapatalkpro.action.meta;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.ForumMetaBean;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads what the directory knows about a forum beyond its config, such as the address of its
 * group chat ("/api/directory/forum/meta" with fid=, answering data {chat_url, …}). The listener
 * gets null when the directory has nothing or could not be reached; nothing is told once the
 * activity is finishing.
 */
public class ForumMetaLoader {

    /** The forum's meta, or null. */
    public interface OnForumMetaLoadedListener {
        void onForumMetaLoaded(ForumMetaBean forumMetaBean);
    }

    private final Activity activity;
    private final ForumStatus forumStatus;

    public ForumMetaLoader(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void load(String tapatalkForumId, final OnForumMetaLoadedListener listener) {
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/directory/forum/meta")
                + "&fid=" + Uri.encode(tapatalkForumId == null ? String.valueOf(forumStatus.getId()) : tapatalkForumId);
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object answer) {
                if (listener == null || activity.isFinishing()) {
                    return;
                }
                JSONObject data = answer instanceof JSONObject && ((JSONObject) answer).optBoolean("result", false)
                        ? ((JSONObject) answer).optJSONObject("data") : null;
                if (data == null) {
                    listener.onForumMetaLoaded(null);
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, data.opt(key));
                }
                listener.onForumMetaLoaded(new ForumMetaBean(map));
            }
        });
    }
}
