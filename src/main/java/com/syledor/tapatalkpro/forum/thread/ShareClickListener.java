/*
 * Opens an external share link for the thread, or for a single post when the fragment has a jump
 * post id.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.util.Log;
import android.view.View;

import com.syledor.tapatalkpro.link.LinkBuilder;
import com.syledor.tapatalkpro.util.LinkOpener;

final class ShareClickListener implements View.OnClickListener
{
    final ThreadFragment2 outer;
    
    ShareClickListener(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onClick(final View view) {
        // Any failure building or opening the link is logged and otherwise ignored, so the click does nothing.
        try {
            String id;
            // With a jump post the link targets that post inside the topic. Otherwise id is the
            // topic id, and the topic link also carries the title, forum id and back-to target.
            if (this.outer.jumpPostId != null) {
                id = this.outer.jumpPostId;
            }
            else {
                id = this.outer.topic.getId();
            }
            LinkOpener.openExternal(this.outer.activity, this.outer.jumpPostId != null
                    ? LinkBuilder.buildPostLink(this.outer.forumStatus, this.outer.topic.getId(), id)
                    : LinkBuilder.buildLink(this.outer.forumStatus, id, this.outer.topic.getTitle(), this.outer.topic.getForumId(), this.outer.intentBackTo));
        }
        catch (Exception ex) {
            Log.w("ShareClickListener", "Could not share thread link", ex);
        }
    }
}
