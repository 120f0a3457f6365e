/*
 * Handles the same moderation menu as PostMenuListener, but the fragment and page fragment are
 * passed in rather than read from the post and are forwarded to the post's actions. It first works
 * out whether the current user wrote the post, which turns off the ban option for one's own posts.
 * Each matched label is tracked, then edit, delete, undelete, approve, unapprove, ban or move
 * runs. The first matching label wins, and other items are ignored.
 */
package com.syledor.tapatalkpro.bean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syledor.tapatalkpro.activity.forum.profile.BanUserActivity;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.forum.thread.ThreadPageFragment;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.TapatalkTracker.TrackerType;
import com.syledor.tapatalksdnmcharge.activity.R;

final class PostMenuWithThreadListener implements DialogInterface.OnClickListener {
    final PostData postData;
    final ForumStatus forumStatus;
    final ThreadFragment2 fragment;
    final ThreadPageFragment pageFragment;

    PostMenuWithThreadListener(PostData postData, ForumStatus forumStatus, ThreadFragment2 fragment, ThreadPageFragment pageFragment) {
        this.postData = postData;
        this.forumStatus = forumStatus;
        this.fragment = fragment;
        this.pageFragment = pageFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The post counts as the user's own if either its display name or its author name equals
        // the forum's current user name; a null name never matches.
        boolean isMyPost = false;
        if ((this.postData.authorDisplayName != null && this.postData.authorDisplayName.equals(this.forumStatus.getCurrentUserName())) || (this.postData.authorName != null && this.postData.authorName.equals(this.forumStatus.getCurrentUserName()))) {
            isMyPost = true;
        }
        // Requires an AlertDialog whose list items are Strings.
        String item = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
        // Labels are fetched from the passed fragment's activity on every comparison, so that
        // activity must be attached when the click arrives.
        if (item.equalsIgnoreCase(this.fragment.getActivity().getString(R.string.QuickAction_Edit))) {
            TapatalkTracker.getInstance().trackEvent("edit", TrackerType.ALL);
            this.postData.actionEdit(this.fragment, this.forumStatus);
        } else if (item.equalsIgnoreCase(this.fragment.getActivity().getString(R.string.ThreadActivity_dlgitem_delete))) {
            TapatalkTracker.getInstance().trackEvent("Delete", TrackerType.ALL);
            this.postData.actionDelete(this.fragment, this.pageFragment);
        } else if (item.equalsIgnoreCase(this.fragment.getActivity().getString(R.string.ThreadActivity_dlgitem_undelete))) {
            TapatalkTracker.getInstance().trackEvent("Undelete", TrackerType.ALL);
            // Progress is shown before undelete, approve and unapprove; approve and unapprove also
            // receive the page fragment's adapter.
            this.fragment.showProgress();
            this.postData.unDeletePost(this.fragment, this.pageFragment);
        } else if (item.equalsIgnoreCase(this.fragment.getActivity().getString(R.string.ThreadActivity_dlgitem_approve))) {
            TapatalkTracker.getInstance().trackEvent("Approve", TrackerType.ALL);
            this.fragment.showProgress();
            this.postData.approvePost(true, this.fragment, this.pageFragment.getAdapter());
        } else if (item.equalsIgnoreCase(this.fragment.getActivity().getString(R.string.ThreadActivity_dlgitem_unapprove))) {
            TapatalkTracker.getInstance().trackEvent("Unapprove", TrackerType.ALL);
            this.fragment.showProgress();
            this.postData.approvePost(false, this.fragment, this.pageFragment.getAdapter());
        } else if (!isMyPost && item.equalsIgnoreCase(this.fragment.getActivity().getString(R.string.ban) + " " + this.postData.getRealName())) {
            TapatalkTracker.getInstance().trackEvent("Spam", TrackerType.ALL);
            Intent intent = new Intent(this.fragment.getActivity(), BanUserActivity.class);
            intent.putExtra("username", this.postData.getRealName());
            intent.putExtra("tapatalk_forum_id", this.forumStatus.getId());
            intent.putExtra("isBan", this.postData.isBan);
            this.fragment.getActivity().startActivity(intent);
        } else if (item.equalsIgnoreCase(this.fragment.getActivity().getString(R.string.move))) {
            TapatalkTracker.getInstance().trackEvent("Move", TrackerType.ALL);
            // SMF forums call movePost with the fragment and return; others open ModerateActivity
            // with action 3, the post and topic, under request code 901.
            if (this.forumStatus.isSMF() || this.forumStatus.isSMF1() || this.forumStatus.isSMF2()) {
                this.postData.movePost(this.fragment);
                return;
            }
            Intent it = new Intent(this.fragment.getActivity(), ModerateActivity.class);
            it.putExtra("tapatalk_forum_id", this.forumStatus.getId());
            it.putExtra("select_forum_action", 3);
            it.putExtra("post", this.postData);
            it.putExtra("topic", this.fragment.topic);
            this.fragment.getActivity().startActivityForResult(it, 901);
        }
    }
}
