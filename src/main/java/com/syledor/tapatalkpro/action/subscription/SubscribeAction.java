/*
 * Sends a subforum subscription change at once when the cached forum session is signed in. For a
 * guest, it registers an AfterLogin on the default EventBus and starts the forum login. When the
 * login event for that forum arrives, AfterLogin unregisters itself and calls send again, which
 * now finds the signed-in session. A login that is left or fails unregisters the waiter and
 * refreshes the list.
 */
package com.syledor.tapatalkpro.action.subscription;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.OnLoginFlowFinishListener;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginFlow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Subscribes / unsubscribes a subforum on the forum (subscribe_forum / unsubscribe_forum with its id).
 * A guest is offered the forum login first, and the pick is sent once signed in. The list showing
 * the picks, if given, shows the real state again when the forum refuses or the login is left.
 */
public class SubscribeAction {
    private final Activity activity;
    /**
     * Null with the one-argument constructor; otherwise passed to changeSubscription and refreshed
     * when the login is left.
     */
    private BaseAdapter list;

    public SubscribeAction(Activity activity) {
        this.activity = activity;
    }

    public SubscribeAction(Activity activity, BaseAdapter list) {
        this(activity);
        this.list = list;
    }

    public void subscribe(TapatalkForum forum, Subforum subforum) {
        send(forum, subforum, true);
    }

    public void unsubscribe(TapatalkForum forum, Subforum subforum) {
        send(forum, subforum, false);
    }

    private void send(TapatalkForum forum, Subforum subforum, boolean subscribe) {
        // Without a cached session for the forum id, or without a subforum, nothing is sent and
        // the list is not refreshed.
        ForumStatus status = forum == null ? null : ForumStatusCache.getInstance().getStatus(forum.getId());
        if (status == null || subforum == null) {
            return;
        }
        if (!status.isLogin()) {
            final AfterLogin pending = new AfterLogin(this, forum, subforum, subscribe);
            // Registered before the login starts so that its event cannot be missed.
            EventBus.getDefault().register(pending);
            ForumLoginFlow flow = ForumLoginFlow.newInstance(activity);
            flow.setOnLoginFlowFinishListener(new OnLoginFlowFinishListener() {
                @Override
                public void onAllFlowFinish(boolean loginSuccess) {
                    // On success the waiter stays registered; it removes itself when the login
                    // event arrives.
                    if (!loginSuccess) {
                        EventBus.getDefault().unregister(pending);
                        if (list != null) {
                            list.notifyDataSetChanged();
                        }
                    }
                }
            });
            flow.loginForum(status);
            return;
        }
        Subforum.changeSubscription(activity, status, subforum, subscribe, false, list);
    }

    /** Waits for the forum login (login_request) of a guest's pick, then sends it. */
    public static final class AfterLogin {
        private final SubscribeAction action;
        private final TapatalkForum forum;
        private final Subforum subforum;
        private final boolean subscribe;

        AfterLogin(SubscribeAction action, TapatalkForum forum, Subforum subforum, boolean subscribe) {
            this.action = action;
            this.forum = forum;
            this.subforum = subforum;
            this.subscribe = subscribe;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(RequestParams params) {
            // Only the login event for this forum matches; events for other forums leave the
            // waiter registered.
            if ("com.syledor.tapatalksdnmcharge.activity|login_request".equals(params.getBaseUrl())
                    && forum.getId().equals(params.getIntParam("forumid"))) {
                // Unregisters before sending so a repeated login event cannot send the pick twice;
                // send checks the login state again.
                EventBus.getDefault().unregister(this);
                action.send(forum, subforum, subscribe);
            }
        }
    }
}
