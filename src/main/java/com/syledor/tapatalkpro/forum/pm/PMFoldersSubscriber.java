package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * Handles cached messages. With none, it shows the loading view and refreshes without a spinner.
 * With some, it shows them and refreshes with the spinner over them.
 */
final class PMFoldersSubscriber extends Subscriber {
    final PMListFragment fragment;

    PMFoldersSubscriber(PMListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onCompleted() {
    }

    /**
     * A failed cache read is handled like an empty cache.
     */
    public final void onError(Throwable e) {
        try {
            fragment.adapter.getDataList().clear();
            fragment.adapter.showLoadingView();
            fragment.refresh(false);
        } catch (Exception ignored) {
        }
    }

    public final void onNext(Object object) {
        ArrayList<Object> canvs = (ArrayList<Object>) object;
        if (StringUtils.isEmpty(canvs)) {
            fragment.adapter.getDataList().clear();
            fragment.adapter.showLoadingView();
            fragment.refresh(false);
        } else {
            fragment.adapter.getDataList().clear();
            fragment.adapter.getDataList().addAll(canvs);
            fragment.adapter.notifyDataSetChanged();
            fragment.refresh(true);
        }
    }
}
