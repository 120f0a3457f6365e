/*
 * Receives recommended topics, copies them into the page fragment's topic list and redraws only
 * the adapter row that holds the THREAD_RECOMMEND_TOPICS marker.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.action.topic.TopicsLoadedListener;
import com.syledor.tapatalkpro.bean.Topic;

import java.lang.ref.WeakReference;
import java.util.List;

final class RecommendTopicsListener implements TopicsLoadedListener {
    final ThreadPageFragment outerFragment;
    private WeakReference<ThreadPageFragment> fragmentReference;

    @Override
    public final void onRecommendTopicsLoaded(List<Topic> list) {
        // The fragment is held weakly, so a listener that outlives it does not keep it alive; a
        // collected or detached fragment makes the result be dropped.
        if (this.fragmentReference == null || this.fragmentReference.get() == null || this.fragmentReference.get().isDetached())
            return;
        if (list == null)
            return;
        // Clearing and refilling keeps the same list object, so anything holding a reference to it
        // sees the new topics.
        this.fragmentReference.get().topics.clear();
        this.fragmentReference.get().topics.addAll(list);
        if(fragmentReference.get().adapter != null){
            // Scans from the last row back to the first and stops at the first marker found, so at
            // most one row is refreshed.
            for(int i = outerFragment.adapter.getItemCount() -1;i>=0;i--){
                Object item = outerFragment.adapter.getItem(i);
                if("THREAD_RECOMMEND_TOPICS".equals(item)) {
                    outerFragment.adapter.notifyItemChanged(i);
                    break;
                }
            }

        }
    }

    RecommendTopicsListener(ThreadPageFragment rootFrag, ThreadPageFragment fragment) {
        super();
        this.outerFragment = rootFrag;
        this.fragmentReference = new WeakReference(fragment);
    }
}
