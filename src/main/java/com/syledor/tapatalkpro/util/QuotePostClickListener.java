/*
 * Opens the post a quote refers to when its icon is clicked. Inside a ThreadActivity whose
 * fragment is a ThreadFragment2 with a post filter that matches the post id, nothing is opened. In
 * every other case a Topic carrying only the post id goes to TopicOpener.openTopic.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.view.View;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;

final class QuotePostClickListener implements View.OnClickListener {
    final Activity activity;
    final String postIdStr;
    final ForumStatus forumStatus;

    QuotePostClickListener(Activity activity, String str, ForumStatus forumStatus) {
        this.activity = activity;
        this.postIdStr = str;
        this.forumStatus = forumStatus;
    }

    @Override
    public final void onClick(View view) {
        if (activity instanceof ThreadActivity
                && ((ThreadActivity) activity).fragment instanceof ThreadFragment2) {
            ThreadFragment2 t = ((ThreadFragment2) ((ThreadActivity) activity).fragment);
            // postIdStr is cleaned again here, and any ] is removed before the id is compared with
            // the filter.
            String postId = PostContentViews.stripQuotes(postIdStr).replace("]", "");
            boolean needOpenTopic;
            if (t.getPostFilter() != null) {
                needOpenTopic = !t.getPostFilter().matches(postId);
            } else {
                // Without a filter the topic is always opened.
                needOpenTopic = true;
            }
            if (needOpenTopic) {
                Topic topic = new Topic();
                // The Topic gets the stripQuotes result without the ] removal; the other arguments
                // are the same fixed values in both branches.
                topic.setPostId(PostContentViews.stripQuotes(postIdStr));
                TopicOpener.openTopic(activity, topic, forumStatus
                        , "account",
                        "feed", 4);
            }
        } else {
            Topic topic = new Topic();
            topic.setPostId(PostContentViews.stripQuotes(postIdStr));
            TopicOpener.openTopic(activity, topic, forumStatus
                    , "account",
                    "feed", 4);
        }
    }
}
