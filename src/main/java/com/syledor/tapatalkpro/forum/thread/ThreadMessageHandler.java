/*
 * Main-thread side of ThreadPageLoadTask for a weakly held ThreadPageFragment. Message 1 carries
 * the page's item list, which gets recommend tags added and is pushed into the adapter. Message 2,
 * sent when the cache has no items, reloads the page.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.os.Handler;
import android.os.Message;

import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class ThreadMessageHandler extends Handler {
    private WeakReference<ThreadPageFragment> fragment;

    @Override
    public final void handleMessage(Message msg) {
        // Messages are dropped once the fragment is collected, has no activity or is detached.
        if (this.fragment == null || this.fragment.get() == null || this.fragment.get().getActivity() == null || this.fragment.get().isDetached()) {
            return;
        }
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                ArrayList<Object> items = (ArrayList<Object>) msg.obj;
                this.fragment.get().addRecommendTags(items);
                this.fragment.get().updateAdapter(items);
                // If the adapter is still empty after the update, the page is reloaded, so an
                // empty result ends as message 2 does.
                if (!StringUtils.isEmpty((List) this.fragment.get().adapter.getItems())) {
                    return;
                }
                this.fragment.get().reload();
                break;
            case 2:
                this.fragment.get().reload();
        }
    }

    ThreadMessageHandler(ThreadPageFragment pageFragment) {
        super();
        this.fragment = new WeakReference(pageFragment);
    }
}
