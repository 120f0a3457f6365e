/*
 * Sends subscribe or unsubscribe requests for a forum topic, building a new TapatalkEngine for
 * each call with this object as its listener. Each call sets the topic's local subscribe flag and
 * shows a confirmation toast as soon as the request is issued, without waiting for a reply,
 * because onResponse does nothing. The loading flag is only stored and handed back through the
 * listener methods, and isBlocking always returns false.
 */
package com.syledor.tapatalkpro.action.subscription;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;

public final class TopicSubscriber implements EngineListener {
    /**
     * These are public static and not final, so any code can change the remote method names that
     * later calls send.
     */
    public static String subscribeMethod = "subscribe_topic";
    public static String unsubscribeMethod = "unsubscribe_topic";
    private Activity activity;
    private TapatalkEngine engine;
    private boolean loading;

    public TopicSubscriber(Activity activity) {
        this.activity = activity;
    }

    @Override // com.syledor.tools.net.forum.EngineListener
    public final void onResponse(EngineResponse engineResponse) {
    }

    @Override // com.syledor.tools.net.forum.EngineListener
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override // com.syledor.tools.net.forum.EngineListener
    public final boolean isBlocking() {
        return false;
    }

    @Override // com.syledor.tools.net.forum.EngineListener
    public final boolean isLoading() {
        return this.loading;
    }

    public final void subscribe(ForumStatus forumStatus, Topic topic) {
        // A null forumStatus makes the call do nothing, but topic must not be null because its id
        // is read directly.
        if (forumStatus != null) {
            this.engine = new TapatalkEngine(this, forumStatus, this.activity);
            this.loading = false;
            ArrayList arrayList = new ArrayList();
            // The engine gets a one-element parameter list that holds only the topic id.
            arrayList.add(topic.getId());
            topic.setSubscribe(true);
            this.engine.call(subscribeMethod, arrayList);
            Toast.makeText(this.activity, this.activity.getString(R.string.subscribe_topic_message), Toast.LENGTH_SHORT).show();
        }
    }

    public final void unsubscribe(ForumStatus forumStatus, Topic topic) {
        if (forumStatus != null && topic != null) {
            this.engine = new TapatalkEngine(this, forumStatus, this.activity);
            this.loading = false;
            ArrayList arrayList = new ArrayList();
            arrayList.add(topic.getId());
            topic.setSubscribe(false);
            this.engine.call(unsubscribeMethod, arrayList);
            Toast.makeText(this.activity, this.activity.getString(R.string.unsubscribe_topic_message), Toast.LENGTH_SHORT).show();
            // Unlike subscribe, this also removes the topic from the forum object's own
            // subscription record.
            forumStatus.tapatalkForum.unSubscribeTopic(topic.getId());
        }
    }
}
