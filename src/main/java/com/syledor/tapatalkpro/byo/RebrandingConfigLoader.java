package com.syledor.tapatalkpro.byo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syledor.tapatalkpro.action.ActionTask;
import com.syledor.tapatalkpro.action.RebrandingConfigFetcher;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

/**
 * Runs on a worker thread: asks the licence server for the branded config and its forum, and hands
 * both to the ActionTask, which calls the licence check back on the main thread. A failed request
 * hands over nulls, which the check counts as a failed try.
 */
public class RebrandingConfigLoader implements Runnable {
    private final Context context;
    private final ActionTask actionTask;

    /** The feed intent is carried to the check by the callback, not needed here. */
    public RebrandingConfigLoader(Context context, ActionTask actionTask, Intent feedIntent) {
        this.context = context.getApplicationContext();
        this.actionTask = actionTask;
    }

    @Override
    public void run() {
        TapatalkForum forum = null;
        RebrandingConfig config = null;
        try {
            JSONObject data = RebrandingConfigFetcher.dataOf(ServiceRequest.fetch(RebrandingConfigFetcher.configUrl(context), null));
            if (data != null) {
                config = RebrandingConfig.parse(data);
                forum = RebrandingConfigFetcher.parseForum(data);
            }
        } catch (Exception e) {
            Log.w("RebrandingConfigLoader", "licence server: " + e);
        }
        actionTask.deliver(forum, config);
    }
}
