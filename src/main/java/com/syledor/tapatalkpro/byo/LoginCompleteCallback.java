/*
 * Runs once the sign-in promise settles, whether it was resolved or rejected, and picks the next
 * screen. A non-empty data string on the start intent goes to ByoManager.openLink; anything else
 * goes to ByoManager.openForum. The constructor only stores what those two calls need.
 */
package com.syledor.tapatalkpro.byo;

import android.content.Intent;

import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.base.BaseActivity;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

/**
 * After the sign-in, whatever its outcome: opens the link the app was started with, if any, else
 * the forum.
 */
public class LoginCompleteCallback implements AlwaysCallback {
    private final BaseActivity activity;
    private final TapatalkForum forum;
    private final Intent feedIntent;
    private final RebrandingConfig config;

    public LoginCompleteCallback(BaseActivity activity, TapatalkForum forum, Intent feedIntent, RebrandingConfig config) {
        this.activity = activity;
        this.forum = forum;
        this.feedIntent = feedIntent;
        this.config = config;
    }

    @Override
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        // A screen that is already closing opens nothing more.
        if (activity.isFinishing()) {
            return;
        }
        // A null intent, or one without a data string, counts as having no link.
        String link = feedIntent == null ? null : feedIntent.getDataString();
        if (link != null && link.length() > 0) {
            ByoManager.openLink(activity, config, forum, feedIntent);
        } else {
            ByoManager.openForum(activity, config, forum);
        }
    }
}
