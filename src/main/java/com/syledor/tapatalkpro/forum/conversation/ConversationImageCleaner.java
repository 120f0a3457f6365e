/*
 * When run, frees a conversation adapter's image memory. For each non-null message it evicts every
 * finished image's URI from the app's in-memory image cache and releases its load target. It then
 * empties the adapter's list and requests garbage collection and finalization.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ImageBean;

import java.util.List;

final class ConversationImageCleaner implements Runnable {

    final ConversationAdapter adapter;

    ConversationImageCleaner(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Reads the adapter's package-private list directly and does not notify the RecyclerView
        // after clearing it.
        if (adapter.conversations.size() == 0) {
            return;
        }
        for (int i = 0; i < adapter.conversations.size(); i++) {
            if (adapter.conversations.get(i) == null) {
                continue;
            }
            List<ImageBean> imgList = adapter.conversations.get(i).getImageBeansFinished();
            for (int k = 0; k < imgList.size(); k++) {
                if (imgList.get(k).imageRequest != null) {
                    MemoryCacheUtils.removeFromCache(imgList.get(k).imageRequest.imageUri,
                            TapatalkApp.getInstance().imageCache);
                    imgList.get(k).imageRequest.target.release();
                }
            }
        }
        adapter.conversations.clear();
        System.gc();
        System.runFinalization();
    }
}
