/*
 * Send handler for the inline reply box. Without reply permission it shows a short toast.
 * Otherwise it records the send event and calls sendReply, but only when the box has text, so an
 * empty box does nothing.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.view.View;
import android.widget.Toast;

import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalksdnmcharge.activity.R;

final class ReplyClickListener implements View.OnClickListener
{
    final ThreadFragment2 outer;
    
    ReplyClickListener(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onClick(final View view) {
        if (!this.outer.topic.isCanReply()) {
            Toast.makeText(this.outer.activity, R.string.no_permission_to_reply, Toast.LENGTH_SHORT).show();
        }
        else if (this.outer.replyEditText.getText().toString().length() > 0) {
            TapatalkTracker.getInstance().trackEvent("Discussion: Reply Send", TapatalkTracker.TrackerType.Flurry);
            this.outer.sendReply();
        }
    }
}
