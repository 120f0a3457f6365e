/*
 * Opens the full reply screen from the thread. Without reply permission it shows a toast. With an
 * empty reply box it opens an empty reply, and with text it passes that text along.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.view.View;
import android.widget.Toast;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

final class SendOrUploadClickListener implements View.OnClickListener
{
    final ThreadFragment2 outer;
    
    SendOrUploadClickListener(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onClick(final View view) {
        if (!this.outer.topic.isCanReply()) {
            Toast.makeText(this.outer.activity, R.string.no_permission_to_reply, Toast.LENGTH_SHORT).show();
        }
        else if (this.outer.replyEditText.getText() == null || this.outer.replyEditText.getText().toString().equals("")) {
            // The forum status, the adapter and the current pager page must all be present. If any
            // is missing, the click is ignored without feedback.
            if (this.outer.forumStatus != null && this.outer.pageAdapter != null && this.outer.pageAdapter.getPage(this.outer.viewPager.getCurrentItem()) != null) {
                StringUtils.startReply(this.outer, this.outer.forumStatus, this.outer.topic, null, null, 0, this.outer.topic.isCanUpload());
            }
        }
        else if (this.outer.forumStatus != null && this.outer.pageAdapter != null && this.outer.pageAdapter.getPage(this.outer.viewPager.getCurrentItem()) != null) {
            // This branch passes the tapatalk forum, where the empty-box branch passes the forum
            // status.
            StringUtils.startReplyWithText(this.outer, this.outer.tapatalkForum, this.outer.topic, null, null, 0, this.outer.topic.isCanUpload(), this.outer.replyEditText.getText().toString());
        }
    }
}
