/*
 * Background task that takes the cached item list for the fragment's current page from the "data"
 * map in threadFragment.cache, keyed by page number. It drops the follow-forum tip when the forum
 * is already followed, inserts a breadcrumb marker when there are at least two breadcrumbs and
 * they are not hidden, and records last_page. It then posts the list as message 1 to the
 * fragment's handler, or message 2 when the list is null or empty.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.os.Message;

import com.syledor.tapatalkpro.chat.task.QueuedTask;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ThreadPageLoadTask extends QueuedTask {
    private WeakReference<ThreadPageFragment> fragment;

    @Override
    public final void run() {
        if (this.fragment == null || this.fragment.get() == null || this.fragment.get().isDetached()) {
            return;
        }
        // The cache must already hold a "data" map; the list taken from it is the cached object,
        // so the edits below stay in the cache.
        ArrayList<Object> items = (ArrayList<Object>) ((HashMap<Object, ArrayList<Object>>) this.fragment.get().threadFragment.cache.get("data")).get(this.fragment.get().currentPage);
        if (StringUtils.isEmpty((List) items)) {
            // Message 2 makes ThreadMessageHandler reload the page.
            Message msg = this.fragment.get().handler.obtainMessage();
            msg.what = 2;
            this.fragment.get().handler.sendMessage(msg);
            return;
        }
        // The breadcrumb goes after the follow-forum tip while the tip is still shown
        int beginIndex = 0;
        ForumLoader loginManager = new ForumLoader();
        if (loginManager.isFollowing(this.fragment.get().activity, this.fragment.get().threadFragment.forumStatus.getId().intValue())) {
            // The tip row is the forum's tapatalkForum object itself, removed by equality, which
            // leaves index 0 free for the breadcrumb.
            items.remove(this.fragment.get().threadFragment.forumStatus.tapatalkForum);
        } else {
            beginIndex = 1;
        }
        // The contains check keeps a second marker out when the same cached list is processed
        // again.
        if (this.fragment.get().threadFragment.breadcrumbs.size() >= 2 && !this.fragment.get().threadFragment.hideBreadcrumb && !items.contains("THREAD_BREADCRUMB_TAG")) {
            items.add(beginIndex, "THREAD_BREADCRUMB_TAG");
        }
        this.fragment.get().threadFragment.cache.put("last_page", this.fragment.get().currentPage);
        // The list is handed to the handler so the adapter is updated on the handler's thread.
        Message msg = this.fragment.get().handler.obtainMessage();
        msg.obj = items;
        msg.what = 1;
        this.fragment.get().handler.sendMessage(msg);
    }

    ThreadPageLoadTask(int priority, ThreadPageFragment pageFragment) {
        super(priority);
        this.fragment = new WeakReference(pageFragment);
    }
}
