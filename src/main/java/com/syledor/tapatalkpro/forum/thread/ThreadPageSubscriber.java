/*
 * Receives the subforum path requested in onTopicLoaded and rebuilds the parent's breadcrumb names
 * as the subforum names followed by the forum name. It then re-applies the marker rows and
 * redraws; completion and errors are ignored.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.bean.Subforum;

import java.util.ArrayList;

import rx.Subscriber;

final class ThreadPageSubscriber extends Subscriber {
    final ThreadPageFragment fragment;
    final ArrayList items;

    ThreadPageSubscriber(ThreadPageFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    public final void onCompleted() {
    }

    public final void onError(Throwable e) {
    }

    public final void onNext(Object o) {
        // The emitted value replaces breadcrumbSubforums, so the indexes onBreadcrumbClick uses
        // match the names built here.
        fragment.threadFragment.breadcrumbSubforums = (ArrayList) o;
        fragment.threadFragment.breadcrumbNames.clear();
        for (Subforum element : fragment.threadFragment.breadcrumbSubforums) {
            fragment.threadFragment.breadcrumbNames.add(element.getName());
        }
        fragment.threadFragment.breadcrumbNames.add(fragment.threadFragment.forumStatus.tapatalkForum.getName());
        fragment.addRecommendTags(fragment.adapter.getItems());
        fragment.adapter.notifyDataSetChanged();
    }
}
