/*
 * Dispatches a pick from a post's moderation menu by comparing the chosen string, ignoring case,
 * with localized labels fetched from the post's outFragment activity. Each matched action is first
 * recorded with TapatalkTracker, then handed to the post: edit, delete, undelete, approve,
 * unapprove, banning the author, or moving the post. The checks run in a fixed order and the first
 * match wins; an unmatched item does nothing.
 */
package com.syledor.tapatalkpro.bean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syledor.tapatalkpro.activity.forum.profile.BanUserActivity;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.TapatalkTracker.TrackerType;
import com.syledor.tapatalksdnmcharge.activity.R;

final class PostMenuListener implements DialogInterface.OnClickListener {
    final PostData postData;
    final ForumStatus forumStatus;

    PostMenuListener(PostData postData, ForumStatus forumStatus) {
        this.postData = postData;
        this.forumStatus = forumStatus;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Requires an AlertDialog whose list items are Strings.
        String item = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
        if (item.equalsIgnoreCase(this.postData.outFragment.getActivity().getString(R.string.QuickAction_Edit))) {
            TapatalkTracker.getInstance().trackEvent("edit", TrackerType.ALL);
            this.postData.actionEdit(this.forumStatus);
        } else if (item.equalsIgnoreCase(this.postData.outFragment.getActivity().getString(R.string.ThreadActivity_dlgitem_delete))) {
            TapatalkTracker.getInstance().trackEvent("Delete", TrackerType.ALL);
            this.postData.actionDelete();
        } else if (item.equalsIgnoreCase(this.postData.outFragment.getActivity().getString(R.string.ThreadActivity_dlgitem_undelete))) {
            TapatalkTracker.getInstance().trackEvent("Undelete", TrackerType.ALL);
            // Undelete, approve and unapprove show progress before their request starts; edit and
            // delete do not.
            this.postData.outFragment.showProgress();
            this.postData.unDeletePost();
        } else if (item.equalsIgnoreCase(this.postData.outFragment.getActivity().getString(R.string.ThreadActivity_dlgitem_approve))) {
            TapatalkTracker.getInstance().trackEvent("Approve", TrackerType.ALL);
            this.postData.outFragment.showProgress();
            // approvePost takes true for the approve item and false for the unapprove item.
            this.postData.approvePost(true);
        } else if (item.equalsIgnoreCase(this.postData.outFragment.getActivity().getString(R.string.ThreadActivity_dlgitem_unapprove))) {
            TapatalkTracker.getInstance().trackEvent("Unapprove", TrackerType.ALL);
            this.postData.outFragment.showProgress();
            this.postData.approvePost(false);
        } else if (item.equalsIgnoreCase(this.postData.outFragment.getActivity().getString(R.string.ban) + " " + this.postData.getRealName())) {
            TapatalkTracker.getInstance().trackEvent("Spam", TrackerType.ALL);
            Intent intent = new Intent(this.postData.outFragment.getActivity(), BanUserActivity.class);
            intent.putExtra("username", this.postData.getRealName());
            intent.putExtra("tapatalk_forum_id", this.forumStatus.getId());
            intent.putExtra("isBan", this.postData.isBan);
            this.postData.outFragment.getActivity().startActivity(intent);
        } else if (item.equalsIgnoreCase(this.postData.outFragment.getActivity().getString(R.string.move))) {
            TapatalkTracker.getInstance().trackEvent("Move", TrackerType.ALL);
            // Forums reporting any of the three SMF flags call movePost directly; all others open
            // ModerateActivity with action 3, the post and the fragment's topic, and wait for a
            // result under request code 901.
            if (this.forumStatus.isSMF() || this.forumStatus.isSMF1() || this.forumStatus.isSMF2()) {
                this.postData.movePost();
            } else {
                Intent intent = new Intent(this.postData.outFragment.getActivity(), ModerateActivity.class);
                intent.putExtra("tapatalk_forum_id", this.forumStatus.getId());
                intent.putExtra("select_forum_action", 3);
                intent.putExtra("post", this.postData);
                intent.putExtra("topic", this.postData.outFragment.topic);
                this.postData.outFragment.getActivity().startActivityForResult(intent, 901);
            }
        }
    }
}
