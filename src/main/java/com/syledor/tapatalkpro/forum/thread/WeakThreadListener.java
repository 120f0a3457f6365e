/*
 * Forwards topic and state callbacks to static handlers on ThreadFragment2 while holding the
 * fragment only through a WeakReference, so a pending action does not keep the fragment alive.
 * Each callback returns silently once the fragment has been collected or detached.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.action.topic.TopicActionCallback;
import com.syledor.tapatalkpro.bean.Topic;

import java.lang.ref.WeakReference;

final class WeakThreadListener implements TopicActionCallback {
    private WeakReference<ThreadFragment2> fragmentRef;

    private WeakThreadListener(ThreadFragment2 f) {
        this.fragmentRef = new WeakReference<>(f);
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    WeakThreadListener(ThreadFragment2 fragment, byte unused) {
        this(fragment);
    }

    @Override
    public final void onTopicAction(Topic command, String note) {
        // Topic actions also require the fragment to still have an activity; state actions below
        // skip that check.
        if (this.fragmentRef == null || this.fragmentRef.get() == null || this.fragmentRef.get().isDetached() || this.fragmentRef.get().getActivity() == null) {
            return;
        }
        ThreadFragment2.handleTopicAction(this.fragmentRef.get(), command, note);
    }

    @Override
    public final void onStateAction(boolean active, String key, String value) {
        if (this.fragmentRef == null || this.fragmentRef.get() == null || this.fragmentRef.get().isDetached()) {
            return;
        }
        ThreadFragment2.handleStateAction(this.fragmentRef.get(), active, key, value);
    }
}
