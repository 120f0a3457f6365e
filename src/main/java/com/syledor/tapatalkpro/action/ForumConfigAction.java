package com.syledor.tapatalkpro.action;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads a forum's config (engine get_config: version, api level, open or closed, what it
 * supports) into a ForumStatus. Without refresh, a status already kept for the forum is handed
 * back as it is; a refresh reloads the config into it, so its session and login stay.
 */
public class ForumConfigAction {
    private final Context context;
    private final TapatalkForum forum;

    public ForumConfigAction(Context context, TapatalkForum forum) {
        this.context = context;
        this.forum = forum;
    }

    public void getConfig(boolean refresh, ForumStatusCallback callback) {
        ForumStatus kept = forum != null && forum.getId() != null
                ? ForumStatusCache.getInstance().getStatus(forum.getId().intValue()) : null;
        if (!refresh && kept != null) {
            callback.onForumStatusLoaded(kept);
            return;
        }
        ForumStatus status = kept;
        if (status == null) {
            status = new ForumStatus(context);
            status.tapatalkForum = forum;
        }
        loadInto(status, callback);
    }

    /**
     * Asks the forum for its config and stores it in status. A forum that can't be reached, answers
     * with result=false or says it is closed fails with the reason.
     */
    void loadInto(final ForumStatus status, final ForumStatusCallback callback) {
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (!response.isSuccess() || !(response.getResponse() instanceof HashMap)) {
                    callback.onFailed(response.getErrorMessage());
                    return;
                }
                HashMap config = (HashMap) response.getResponse();
                ParamReader reader = new ParamReader(config);
                if (!reader.getBoolean("result", Boolean.TRUE).booleanValue()
                        || !reader.getBoolean("is_open", Boolean.TRUE).booleanValue()) {
                    callback.onFailed(reader.getString("result_text", ""));
                    return;
                }
                status.setConfig(config);
                callback.onForumStatusLoaded(status);
            }
        }, status, context).call("get_config", new ArrayList<Object>());
    }
}
