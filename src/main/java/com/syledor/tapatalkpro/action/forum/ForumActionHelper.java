package com.syledor.tapatalkpro.action.forum;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The forum a profile screen acts on, with the screen that hosts the actions: made anew whenever
 * the screen gets a new forum status, so every action runs against the current one.
 */
public class ForumActionHelper {

    private final ForumStatus forumStatus;
    private final Activity activity;

    public ForumActionHelper(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }
}
