/*
 * Receives forums fetched for a search url and toggles the follow state of the first one through
 * the helper; an empty list does nothing.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.action.ForumListCallback;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

final class ForumSearchCallback implements ForumListCallback {
    final ForumFollowHelper helper;

    ForumSearchCallback(ForumFollowHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onForumsLoaded(ArrayList<TapatalkForum> returnList) {
        if (returnList.size() > 0) {
            TapatalkForum firstForum = returnList.get(0);
            this.helper.toggleFollow(firstForum);
        }
    }
}
