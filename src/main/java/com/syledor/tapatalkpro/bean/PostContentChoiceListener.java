/*
 * Routes a pick in an AlertDialog list: an item matching the edit label, ignoring case, loads the
 * post's content and shows progress; one matching the delete label asks for confirmation. Any
 * other item is ignored.
 */
package com.syledor.tapatalkpro.bean;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class PostContentChoiceListener implements DialogInterface.OnClickListener {
    final PostData postData;
    final String editLabel;
    final String deleteLabel;
    final ForumStatus forumStatus;

    PostContentChoiceListener(PostData postData, String editLabel, String deleteLabel, ForumStatus forumStatus) {
        this.postData = postData;
        this.editLabel = editLabel;
        this.deleteLabel = deleteLabel;
        this.forumStatus = forumStatus;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog must be an AlertDialog whose list items are Strings, or the casts fail.
        String item = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
        if (item.equalsIgnoreCase(this.editLabel)) {
            this.postData.getPostContent(this.postData.postId);
            this.postData.outFragment.showProgress();
        } else if (item.equalsIgnoreCase(this.deleteLabel)) {
            this.postData.confirmDelete(this.forumStatus);
        }
    }
}
