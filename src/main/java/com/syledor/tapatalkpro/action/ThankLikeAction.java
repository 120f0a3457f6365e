/*
 * Each public method makes one engine call, named after the action, with the post id as its only
 * parameter. It goes through a new TapatalkEngine bound to the held forum status and activity. The
 * engine's EngineResponse is passed on unchanged to the caller's listener, which may be null.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;

/** Like, unlike and thank a post on the forum (like_post, unlike_post, thank_post with the post id). */
public class ThankLikeAction {
    private final Activity activity;
    private final ForumStatus forumStatus;

    public ThankLikeAction(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    /**
     * A fresh engine serves each call; the wrapping listener drops the response when callback is
     * null.
     */
    private void call(String method, String postId, final EngineListener callback) {
        // The parameter list holds just the post id, as a string.
        ArrayList params = new ArrayList();
        params.add(postId);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) {
                    callback.onResponse(engineResponse);
                }
            }
        }, forumStatus, activity).call(method, params);
    }

    public void like(String postId, EngineListener callback) {
        call("like_post", postId, callback);
    }

    public void unlike(String postId, EngineListener callback) {
        call("unlike_post", postId, callback);
    }

    public void thank(String postId, EngineListener callback) {
        call("thank_post", postId, callback);
    }
}
