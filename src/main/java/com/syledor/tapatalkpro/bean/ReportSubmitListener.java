/*
 * Submit handler for the report dialog: reports the post with the typed reason, shows the
 * report-successful message without waiting for a reply, then hides the keyboard and dismisses the
 * dialog.
 */
package com.syledor.tapatalkpro.bean;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.topic.PostActionEngine;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;

final class ReportSubmitListener implements DialogInterface.OnClickListener {
    final PostData postData;
    final ForumStatus forumStatus;
    final ThreadFragment2 fragment;
    final EditText reasonInput;

    ReportSubmitListener(PostData postData, ForumStatus forumStatus, ThreadFragment2 fragment, EditText reasonInput) {
        this.postData = postData;
        this.forumStatus = forumStatus;
        this.fragment = fragment;
        this.reasonInput = reasonInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A fresh PostActionEngine is built on each click from the forum status and the fragment's
        // activity, and reportPost gets null as its third argument.
        new PostActionEngine(this.forumStatus, this.fragment.activity).reportPost(this.reasonInput.getText().toString(), this.postData.postId, null);
        Toast.makeText(this.fragment.activity, this.fragment.activity.getString(R.string.report_successful), Toast.LENGTH_LONG).show();
        // Exceptions from hiding the keyboard or dismissing are swallowed; the report has already
        // been requested by then.
        try {
            KeyboardUtil.hideKeyboard(this.fragment.getActivity(), this.reasonInput);
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
