/*
 * ignoreUser and unignoreUser differ only in the mode they pass, 1 or 0, and both go through send,
 * which builds the two-item parameter list and calls the forum engine. The answer counts as
 * success only when the call worked, its body is a map, and its result flag is true; a missing
 * result flag counts as failure.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Puts a member on the user's ignore list at the forum, or takes them off it (ignore_user
 * [user id, 1 ignore or 0 unignore]). The callback, if any, hears whether the forum agreed.
 */
public class IgnoreUserAction {

    public interface IgnoreCallback {
        void onResult(boolean success, String message);
    }

    private final Activity activity;
    private final ForumStatus forumStatus;

    public IgnoreUserAction(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void ignoreUser(String userId, IgnoreCallback callback) {
        send(userId, 1, callback);
    }

    public void unignoreUser(String userId, IgnoreCallback callback) {
        send(userId, 0, callback);
    }

    private void send(String userId, int mode, final IgnoreCallback callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(userId);
        params.add(Integer.valueOf(mode));
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // Without a callback the answer is never read, though the request still goes out.
                if (callback == null) {
                    return;
                }
                boolean ok = response.isSuccess() && response.getResponse() instanceof HashMap
                        && new ParamReader((HashMap) response.getResponse()).getBoolean("result", Boolean.FALSE).booleanValue();
                // The engine's error message is passed along even on success, where it may be
                // null.
                callback.onResult(ok, response.getErrorMessage());
            }
        }, forumStatus, activity).call("ignore_user", params);
    }
}
