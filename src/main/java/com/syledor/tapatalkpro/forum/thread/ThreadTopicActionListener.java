/*
 * Forwards topic-action callbacks to a weakly held ThreadPageFragment. A quoted topic goes to
 * onTopicLoaded, and a follow change goes to onLoadError with the follow flag and author id; the
 * quote content and replyUserName are not passed on.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.action.topic.TopicActionListener;
import com.syledor.tapatalkpro.bean.Topic;

import java.lang.ref.WeakReference;

final class ThreadTopicActionListener implements TopicActionListener {
    private WeakReference<ThreadPageFragment> fragment;

    @Override
    public final void onQuotedTopic(Topic topic, String content) {
        // The quote path also needs an attached activity, while the follow path below only needs a
        // live, attached fragment.
        if (this.fragment == null || this.fragment.get() == null || this.fragment.get().isDetached() || this.fragment.get().getActivity() == null) {
            return;
        }
        this.fragment.get().onTopicLoaded(topic);
    }

    @Override
    public final void onFollowChanged(boolean isFollow, String authorId, String replyUserName) {
        if (this.fragment == null || this.fragment.get() == null || this.fragment.get().isDetached()) {
            return;
        }
        this.fragment.get().onLoadError(isFollow, authorId);
    }

    ThreadTopicActionListener(ThreadPageFragment pageFragment) {
        super();
        this.fragment = new WeakReference(pageFragment);
    }
}
