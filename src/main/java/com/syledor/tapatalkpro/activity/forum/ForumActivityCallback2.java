package com.syledor.tapatalkpro.activity.forum;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * A screen of one forum that forum actions report back to: its activity and forum status, and
 * onDataChanged(code, data) when an action finished (24: a private message was sent, with the
 * forum's answer). The progress and sync hooks do nothing unless the screen has use for them.
 */
public interface ForumActivityCallback2 {

    Activity getActivity();

    ForumStatus getForumStatus();

    void onDataChanged(int code, Object data);

    default void showProgress() {
    }

    default void dismissProgress() {
    }

    default void onSyncFinished() {
    }

    default void onReloadRequested() {
    }
}
