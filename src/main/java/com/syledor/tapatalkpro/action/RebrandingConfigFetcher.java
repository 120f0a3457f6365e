package com.syledor.tapatalkpro.action;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

/**
 * Loads the branded build's config from the licence server of the web services and keeps it in
 * ActionTask. The answer is {"result": true, "data": {config fields, "forum": {id, name, url}}}.
 * Loading the config checks nothing: the licence check (purchase) is ByoManager's.
 */
public class RebrandingConfigFetcher {
    /** The branded forum, as the build names it. */
    public static final String BRANDED_FORUM_URL = "https://community.example";

    public void fetch(final OnConfigLoadedListener listener) {
        ServiceRequest.get(configUrl(TapatalkApp.getInstance()), new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                JSONObject data = dataOf(obj);
                if (data != null) {
                    ActionTask.store(RebrandingConfig.parse(data));
                }
                if (listener != null) {
                    listener.onConfigLoaded();
                }
            }
        });
    }

    public static String configUrl(Context context) {
        return ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/byo/config")
                + "&forum_url=" + Uri.encode(BRANDED_FORUM_URL) + "&package=" + Uri.encode(context.getPackageName());
    }

    /** The "data" object of a successful answer, else null. */
    public static JSONObject dataOf(Object answer) {
        if (!(answer instanceof JSONObject) || !new JsonConfigReader(answer).optBoolean("result", false)) {
            return null;
        }
        return ((JSONObject) answer).optJSONObject("data");
    }

    /** The branded forum the config names ({id, name, url}), or null when it names none. */
    public static TapatalkForum parseForum(JSONObject data) {
        JSONObject forumObject = data == null ? null : data.optJSONObject("forum");
        if (forumObject == null) {
            return null;
        }
        return new TapatalkForum(forumObject);
    }

    public interface OnConfigLoadedListener {
        void onConfigLoaded();
    }
}
