/*
 * Takes an emitted subforum list, stores it on the fragment, and appends each subforum name and
 * then the forum's own name to the fragment's breadcrumbs. It may then insert a breadcrumb marker
 * into the shared tag list.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.bean.Subforum;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Subscriber;

final class BreadcrumbSubscriber extends Subscriber<Object>
{
    final ThreadFragment2 outer;
    final ArrayList<String> tags;
    
    BreadcrumbSubscriber(final ThreadFragment2 outer, final ArrayList<String> tags) {
        this.outer = outer;
        this.tags = tags;
    }
    
    @Override
    public final void onCompleted() {
    }
    
    @Override
    public final void onError(final Throwable t) {
    }
    
    @Override
    public final void onNext(final Object o) {
        Object subforums;
        Object iterator_next;
        // The loop body is empty: the update clause appends each subforum name in iteration order.
        for (subforums = (ArrayList<Subforum>)o, this.outer.subforums = (ArrayList<Subforum>)subforums, iterator_next = this.outer.subforums.iterator(); ((Iterator)iterator_next).hasNext(); this.outer.breadcrumbs.add(((Subforum)((Iterator)iterator_next).next()).getName())) {}
        this.outer.breadcrumbs.add(this.outer.forumStatus.tapatalkForum.getName());
        // The marker is inserted at most once. It needs two or more breadcrumb names, no
        // follow-tip tag and breadcrumbs not hidden.
        if (!this.tags.contains("THREAD_FOLLOW_TAPATALKFORUM_TIP") && this.outer.breadcrumbs.size() >= 2 && !this.tags.contains("THREAD_BREADCRUMB_TAG") && !this.outer.hideBreadcrumb) {
            this.tags.add(this.outer.breadcrumbIndex, "THREAD_BREADCRUMB_TAG");
        }
    }
}
