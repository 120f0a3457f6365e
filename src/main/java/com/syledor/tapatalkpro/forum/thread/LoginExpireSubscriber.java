/*
 * Finishes the login-expiry check started by ThreadStatusSubscriber, and loads the page whichever
 * way the check ends.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Subscriber;

final class LoginExpireSubscriber extends Subscriber<Object>
{
    final ThreadStatusSubscriber outer;
    
    LoginExpireSubscriber(final ThreadStatusSubscriber outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onCompleted() {
    }
    
    @Override
    public final void onError(final Throwable t) {
        // A failed check still loads the page, keeping the forum status already on the fragment.
        this.outer.outer.loadPage();
    }
    
    @Override
    public final void onNext(final Object o) {
        // The status is replaced before loadPage so the page is loaded with the refreshed status.
        this.outer.outer.forumStatus = (ForumStatus)o;
        this.outer.outer.loadPage();
    }
}
