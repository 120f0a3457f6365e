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
        if (this.fragment == null || this.fragment.get() == null || this.fragment.get().getActivity() == null || this.fragment.get().isDetached()) {
            return;
        }
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                ArrayList<Object> items = (ArrayList<Object>) msg.obj;
                ThreadPageFragment.access$2300(this.fragment.get(), items);
                ThreadPageFragment.access$3000(this.fragment.get(), items);
                if (!StringUtils.isEmpty((List) this.fragment.get().adapter.getItems())) {
                    return;
                }
                this.fragment.get().showEmptyView();
                break;
            case 2:
                this.fragment.get().showEmptyView();
        }
    }

    ThreadMessageHandler(ThreadPageFragment pageFragment) {
        super();
        this.fragment = new WeakReference(pageFragment);
    }
}
