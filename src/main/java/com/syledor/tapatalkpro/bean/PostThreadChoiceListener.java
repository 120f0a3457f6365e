/*
 * Handles a pick from an AlertDialog list of post actions, using the fragment it was given. A
 * label matching editLabel, ignoring case, starts loading the post's content for that fragment and
 * shows progress. One matching deleteLabel asks for confirmation with the forum status, and other
 * items are ignored.
 */
package com.syledor.tapatalkpro.bean;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;

final class PostThreadChoiceListener implements DialogInterface.OnClickListener {
    final PostData postData;
    final String editLabel;
    final ThreadFragment2 fragment;
    final String deleteLabel;
    final ForumStatus forumStatus;

    PostThreadChoiceListener(PostData postData, String editLabel, ThreadFragment2 fragment, String deleteLabel, ForumStatus forumStatus) {
        this.postData = postData;
        this.editLabel = editLabel;
        this.fragment = fragment;
        this.deleteLabel = deleteLabel;
        this.forumStatus = forumStatus;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog must be an AlertDialog with String items, or the casts fail.
        String item = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
        if (item.equalsIgnoreCase(this.editLabel)) {
            this.postData.loadPostContent(this.fragment.getActivity(), this.fragment, this.postData.postId);
            this.fragment.showProgress();
        } else if (item.equalsIgnoreCase(this.deleteLabel)) {
            this.postData.confirmDelete(this.fragment, this.forumStatus);
        }
    }
}
