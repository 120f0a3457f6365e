/*
 * Both openTopic overloads settle a forum id and then share open, which builds a ThreadActivity
 * intent and starts it. The intent carries the topic, its id when it has one, an optional forum id
 * and post id, and the origin and channel. The first overload takes the forum id from the given
 * forum status. The second parses it from the topic and otherwise borrows it from a hosting
 * BaseForumActivity.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;

/**
 * Opens a topic in the thread screen. openType 1 lands on the first unread post, 4 on the topic's
 * post (topic.getPostId()). origin and channel say where the open came from (for the tracker).
 */
public class TopicOpener {
    public static final int OPEN_UNREAD = 1;
    public static final int OPEN_POST = 4;

    public static void openTopic(Activity activity, Topic topic, ForumStatus forumStatus, String origin, String channel, int openType) {
        // A null forumStatus leaves the id null, and the intent then carries no
        // "tapatalk_forum_id".
        Integer forumId = forumStatus != null ? forumStatus.getId() : null;
        open(activity, topic, forumId, origin, channel, openType);
    }

    public static void openTopic(Activity activity, Topic topic, String origin, String channel, int openType) {
        Integer forumId = null;
        // topic must not be null here, because it is read before open checks it. Empty or
        // non-numeric ids count as missing; for example "123" gives 123 and "abc" gives null.
        if (topic.getTapatalkForumId() != null && topic.getTapatalkForumId().length() > 0) {
            try {
                forumId = Integer.valueOf(topic.getTapatalkForumId());
            } catch (NumberFormatException e) {
                forumId = null;
            }
        }
        // Falls back to the forum of the current forum screen, when it has a forum status.
        if (forumId == null && activity instanceof BaseForumActivity && ((BaseForumActivity) activity).getForumStatus() != null) {
            forumId = ((BaseForumActivity) activity).getForumStatus().getId();
        }
        open(activity, topic, forumId, origin, channel, openType);
    }

    private static void open(Activity activity, Topic topic, Integer forumId, String origin, String channel, int openType) {
        // Does nothing at all without an activity or a topic.
        if (activity == null || topic == null) {
            return;
        }
        Intent intent = new Intent(activity, ThreadActivity.class);
        if (forumId != null) {
            intent.putExtra("tapatalk_forum_id", forumId);
        }
        intent.putExtra("topic", topic);
        if (topic.getId() != null) {
            intent.putExtra("topic_id", topic.getId());
        }
        // post_id is added only for OPEN_POST with a non-empty post id; other types, such as
        // OPEN_UNREAD, send none.
        if (openType == OPEN_POST && topic.getPostId() != null && topic.getPostId().length() > 0) {
            intent.putExtra("post_id", topic.getPostId());
        }
        // origin and channel are always put, even when they are null.
        intent.putExtra("origin", origin);
        intent.putExtra("open_channel", channel);
        activity.startActivity(intent);
    }
}
