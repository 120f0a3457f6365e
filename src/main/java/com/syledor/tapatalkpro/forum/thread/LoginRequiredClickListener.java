/*
 * Click handler that starts the forum login flow only when the fragment's forum status reports no
 * login. A click while logged in does nothing.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.view.View;

import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginFlow;

final class LoginRequiredClickListener implements View.OnClickListener
{
    final ThreadFragment2 outer;
    
    LoginRequiredClickListener(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onClick(final View view) {
        if (!this.outer.forumStatus.isLogin()) {
            ForumLoginFlow.newInstance(this.outer.activity).loginForum(this.outer.forumStatus);
        }
    }
}
