package com.syledor.tapatalkpro.forum.home;

import android.view.View;

/**
 * The mark-read button of the forum notification list: marks every notification read.
 */
final class MarkReadClickListener implements View.OnClickListener {
    private final ForumNotifyFragment fragment;

    MarkReadClickListener(ForumNotifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.markAllRead();
        if (fragment.unreadLayout != null) {
            fragment.unreadLayout.setVisibility(View.GONE);
        }
    }
}
