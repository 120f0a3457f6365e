/*
 * Receives the messages posted by ForumSearchTask. When the fragment is still attached and the
 * keyword at key 0 equals its current query, the forum list at key 1 becomes the following
 * section. A payload with other types throws a cast exception, which is caught and printed.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class SearchResultHandler extends Handler {
    private WeakReference<MixedSearchFragment> fragmentRef;

    SearchResultHandler(MixedSearchFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override public final void handleMessage(Message msg) {
        if (fragmentRef == null || fragmentRef.get() == null
                || fragmentRef.get().isDetached()) return;
        if (msg.obj instanceof SparseArray) {
            try {
                SparseArray<Object> sparseArray = (SparseArray<Object>) msg.obj;
                String keyword = (String) sparseArray.get(0);
                if (fragmentRef.get().query.equals(keyword)) {
                    ArrayList<TapatalkForum> forums = (ArrayList<TapatalkForum>) sparseArray.get(1);
                    fragmentRef.get().adapter.updateFollowing(forums);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
