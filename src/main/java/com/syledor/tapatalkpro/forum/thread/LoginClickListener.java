/*
 * View click handler that starts the forum login flow for the fragment's forum status on every
 * click, with no check of the current login state.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.view.View;

import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginFlow;

final class LoginClickListener implements View.OnClickListener
{
    final ThreadFragment2 outer;
    
    LoginClickListener(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onClick(final View view) {
        ForumLoginFlow.newInstance(this.outer.activity).loginForum(this.outer.forumStatus);
    }
}
