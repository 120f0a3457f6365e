package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.byo.RebrandingConfigCallback;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;

/**
 * Two jobs under one name, as the code uses it. Without arguments it holds the branded build's
 * config for the process: the licence-server answer loaded at start, handed to the waiting
 * callback on the main thread, and dropped again by reset() when the licence check fails. With a
 * forum it marks all of that forum's topics read.
 */
public class ActionTask {
    private static RebrandingConfig rebrandingConfig;

    private RebrandingConfigCallback callback;
    private ForumStatus forumStatus;
    private Activity activity;

    public ActionTask() {
    }

    public ActionTask(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    /** The config last loaded, or null when none was loaded or it was reset. */
    public RebrandingConfig getRebrandingConfig() {
        synchronized (ActionTask.class) {
            return rebrandingConfig;
        }
    }

    /** Drops the loaded config and the waiting callback. */
    public void reset() {
        synchronized (ActionTask.class) {
            rebrandingConfig = null;
        }
        callback = null;
    }

    public void setCallback(RebrandingConfigCallback callback) {
        this.callback = callback;
    }

    /** Keeps a loaded config (null leaves the one held). */
    public static void store(RebrandingConfig config) {
        if (config != null) {
            synchronized (ActionTask.class) {
                rebrandingConfig = config;
            }
        }
    }

    /**
     * Called by the loader from any thread: keeps the config and hands forum and config (either may
     * be null when loading failed) to the callback on the main thread.
     */
    public void deliver(final TapatalkForum forum, final RebrandingConfig config) {
        store(config);
        final RebrandingConfigCallback target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onConfigLoaded(forum, config);
                }
            });
        }
    }

    /** Marks every topic of the forum read (forum method mark_all_as_read). */
    public void execute(final OnTaskFinishListener listener) {
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (listener != null) {
                    listener.onTaskFinish(response != null && response.isSuccess());
                }
            }
        }, forumStatus, activity).call("mark_all_as_read", new ArrayList());
    }

    public interface OnTaskFinishListener {
        void onTaskFinish(boolean result);
    }
}
