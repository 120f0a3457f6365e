/*
 * Hides the trending row after confirmation: it removes the item at the position captured at bind
 * time, redraws, then stores the current time and the blog title so needsRecommendRefresh keeps
 * the row out.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.util.AppPrefs;

final class ShowLessConfirmListener implements DialogInterface.OnClickListener {
    final ShowLessClickListener owner;

    ShowLessConfirmListener(ShowLessClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.adapter.getItems().remove(owner.position);
        owner.adapter.notifyDataSetChanged();
        // Any exception from the preference writes, such as one from a null blog bean, is only
        // printed; the row removal above has already taken effect.
        try {
            AppPrefs.setLastTriggerDismissRelatedBlogTime(owner.adapter.context, owner.adapter.forumStatus.getForumId(), System.currentTimeMillis());
            AppPrefs.setDismissRelatedBlogIds(owner.adapter.context, owner.adapter.forumStatus.getForumId(), owner.adapter.blogItem.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
