package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * Applies one loaded page. Offset 0 replaces the list and caches the page. Later offsets remove
 * the load-more row and append.
 */
final class PMMessagesSubscriber extends Subscriber {
    final PMListFragment fragment;

    PMMessagesSubscriber(PMListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onCompleted() {
    }

    public final void onError(Throwable e) {
        // The error path runs the same steps with no messages, but keeps the rows already shown. It
        // ends paging, and shows the empty view if the list is empty.
        ArrayList<PrivateMessage> tapatalkForums = null;
        try {

            fragment.loading = false;
            fragment.swipeRefreshLayout.setRefreshing(false);
            if (fragment.loadOffset == 0) {
                if (!StringUtils.isEmpty(tapatalkForums))
                    fragment.pmLoader.cacheMessages(tapatalkForums);
            } else {
                fragment.adapter.hideLoadMore();
            }

            fragment.loadOffset = fragment.loadOffset + fragment.pageSize;
            if (!StringUtils.isEmpty(tapatalkForums)) {
                fragment.adapter.getDataList().addAll(tapatalkForums);
                fragment.hasMore = true;
            } else {
                fragment.hasMore = false;
            }

            fragment.adapter.notifyDataSetChanged();
            if (fragment.adapter.getDataList().size() == 0){
                fragment.adapter.showEmptyView("forum_msg_conv_tab");
            }
        } catch (Exception ignored) {
        }
    }

    public final void onNext(Object object) {
        ArrayList<PrivateMessage> tapatalkForums = (ArrayList<PrivateMessage>) object;
        try {
            fragment.loading = false;
            fragment.swipeRefreshLayout.setRefreshing(false);
            if (fragment.loadOffset == 0) {
                fragment.adapter.getDataList().clear();
                if (!StringUtils.isEmpty(tapatalkForums))
                    fragment.pmLoader.cacheMessages(tapatalkForums);
            } else {
                fragment.adapter.hideLoadMore();
            }

            // The offset advances by pageSize whatever the page held, e.g. 0, 20, 40.
            fragment.loadOffset = fragment.loadOffset + fragment.pageSize;
            // An empty page ends scroll paging. A non-empty page keeps it on.
            if (!StringUtils.isEmpty(tapatalkForums)) {
                fragment.adapter.getDataList().addAll(tapatalkForums);
                fragment.hasMore = true;
            } else {
                fragment.hasMore = false;
            }

            fragment.adapter.notifyDataSetChanged();
            // The empty view is shown only after the first page, or a later one, leaves no rows at
            // all.
            if (fragment.adapter.getDataList().size() == 0){
                fragment.adapter.showEmptyView("forum_msg_conv_tab");
            }
        } catch (Exception ignored) {
        }

    }
}
