/*
 * Asks the forum for its private message boxes and reports which box id is the inbox and which is
 * the sent box. fetchBoxInfo starts a get_box_info call on the engine built in the constructor.
 * The engine answers through onResponse, which scans the returned entries and hands both ids to
 * the listener. When both ids are present, it also stores them with the current time in the note
 * cache. The listener must be set before the response arrives, or the result is only cached.
 */
package com.syledor.tapatalkpro.action.forumpm;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.NoteCache;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class PmBoxInfoFetcher implements EngineListener {
    private Context context;
    private ForumStatus forumStatus;
    private String inboxId;
    private String sentId;
    private boolean loading;
    private TapatalkEngine engine;
    private BoxInfoCallback listener;

    public PmBoxInfoFetcher(ForumStatus forumStatus, Context context) {
        this.context = context.getApplicationContext();
        engine = new TapatalkEngine(this, forumStatus, this.context);
        this.forumStatus = forumStatus;
    }

    public void setListener(BoxInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        try {
            HashMap forum = (HashMap) engineResponse.getResponse();
            // Servers may put the box list under "posts" or "list"; "posts" wins when both keys
            // exist.
            Object[] postlist = (Object[]) (forum.containsKey("posts") ? forum.get("posts") : forum.get("list"));
            if (postlist != null) {
                for (Object t : postlist) {
                    HashMap hashMap = (HashMap) t;
                    if (hashMap.containsKey("box_type")) {
                        if (hashMap.get("box_type").equals("INBOX")) {
                            inboxId = (String) hashMap.get("box_id");
                        } else if (hashMap.get("box_type").equals("SENT")) {
                            sentId = (String) hashMap.get("box_id");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A response that is not a map, or an entry of the wrong type, lands here; ids read
            // before the failure are kept and still reported.
            e.printStackTrace();
        }

        // inboxId and sentId are fields that are never reset, so a later response missing one id
        // still reports the value from an earlier response.
        if (listener != null) {
            listener.onBoxInfo(inboxId, sentId);
        }

        // Only a complete pair is cached, while the listener above is told either way, possibly
        // with nulls.
        if (!StringUtils.isEmpty(inboxId) && !StringUtils.isEmpty(sentId)) {
            // save into DB
            SubforumCache2.getNoteCache().insertOrReplace(
                    new NoteCache(forumStatus.getForumId(), new Date(), inboxId, sentId));
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public void fetchBoxInfo() {
        loading = false;
        ArrayList<Object> params = new ArrayList<>();
        engine.call("get_box_info", params);
    }
}
