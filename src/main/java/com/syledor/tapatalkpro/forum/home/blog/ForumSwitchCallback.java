/*
 * Last step of the read-more flow after forum login: both outcomes close the progress dialog.
 * Success with a status opens the topic URL inside that forum; failure opens a URL as a plain
 * link.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import com.syledor.tapatalkpro.action.ForumActionCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.link.LinkHandler;

final class ForumSwitchCallback implements ForumActionCallback {
    final ForumLoadCallback outer;
    final String url;

    ForumSwitchCallback(ForumLoadCallback outer, String url) {
        this.outer = outer;
        this.url = url;
    }

    @Override
    public void onResult(ForumStatus result) {
        outer.dialog.dismiss();
        if (result != null) {
            LinkHandler.openInForum(outer.adapter.context, result, outer.url, true);
        }
    }

    @Override
    public void onFailure(boolean result, String errorMsg) {
        outer.dialog.dismiss();
        // This is the forum URL passed to onSuccess, not the topic URL kept in outer.
        LinkHandler.openUrl(outer.adapter.context, url);
    }
}
