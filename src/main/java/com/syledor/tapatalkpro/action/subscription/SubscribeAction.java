package com.syledor.tapatalkpro.action.subscription;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;


/** Subscribes / unsubscribes a subforum on the forum (subscribe_forum / unsubscribe_forum with its id). */
public class SubscribeAction {
    private final Activity activity;

    public SubscribeAction(Activity activity) {
        this.activity = activity;
    }

    public void subscribe(TapatalkForum forum, Subforum subforum) {
        send(forum, subforum, true);
    }

    public void unsubscribe(TapatalkForum forum, Subforum subforum) {
        send(forum, subforum, false);
    }

    private void send(TapatalkForum forum, Subforum subforum, boolean subscribe) {
        ForumStatus status = forum == null ? null : ForumStatusCache.getInstance().getStatus(forum.getId());
        if (status == null || subforum == null) {
            return;
        }
        if (subscribe) {
            subforum.subscribedForum(activity, status, subforum, null);
        } else {
            subforum.unsubsribedForum(activity, status, subforum, false, null);
        }
    }
}
