/*
 * Runs page work for a weakly held ThreadPageAdapter bound to one page position. Message 0 loads
 * that page. Message 1 refreshes after a load: it optionally redraws the thread adapter,
 * recomputes the item offset, records last_page, redraws the page adapter and may scroll to the
 * end. Message 2 does nothing.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ThreadPageHandler extends Handler {
    int position;
    WeakReference<ThreadPageAdapter> fragmentRef;

    @Override
    public final void handleMessage(Message msg) {
        if (this.fragmentRef == null || this.fragmentRef.get() == null) {
            return;
        }
        ThreadPageAdapter fragment = this.fragmentRef.get();
        switch (msg.what) {
            case 0:
                fragment.loadPage(this.position);
                break;
            case 1:
                // The flag is cleared before notifying, so each request causes one full redraw.
                if (fragment.threadData.getPagination().isNeedNotifyDataSetChanged()) {
                    fragment.threadData.getPagination().setNeedNotifyDataSetChanged(false);
                    fragment.threadData.adapter.notifyDataSetChanged();
                }
                // Offset of the first item on this page; for example page 3 with 20 per page gives
                // 60.
                fragment.offset = fragment.pageInfo.currentPage * fragment.threadData.getPagination().getCountPerPage();
                if (fragment.threadData.cache != null) {
                    fragment.threadData.cache.put("last_page", fragment.pageInfo.currentPage);
                }
                fragment.notifyDataSetChanged();
                // Scrolling to the last item happens once, because scrollToEnd is cleared after
                // it.
                if (!fragment.threadData.scrollToEnd || fragment.pageInfo.listView == null) {
                    break;
                }
                fragment.pageInfo.listView.setSelection(fragment.getCount() - 1);
                fragment.threadData.scrollToEnd = false;
            // Case 1 ends by falling into case 2, which only breaks.
            case 2:
                break;
        }
        super.handleMessage(msg);
    }

    public ThreadPageHandler(ThreadPageAdapter pageAdapter, int position) {
        super();
        this.fragmentRef = new WeakReference<>(pageAdapter);
        this.position = position;
    }
}
