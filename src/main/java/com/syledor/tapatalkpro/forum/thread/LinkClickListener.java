/*
 * Handles a click on a link in a text view by starting the forum login flow for the fragment's
 * forum status. The clicked view and link text are ignored.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.widget.TextView;

import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginFlow;
import com.syledor.tools.text.TextLinkClickListener;

final class LinkClickListener extends TextLinkClickListener
{
    final ThreadFragment2 outer;
    
    LinkClickListener(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onClick(final TextView textView, final String s) {
        ForumLoginFlow.newInstance(this.outer.activity).loginForum(this.outer.forumStatus);
    }
}
