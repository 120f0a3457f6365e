/*
 * Handles taps in ForumNotifyFragment's notification list, reading and changing the fragment's
 * adapter, unread bar and forum status. A tap first updates the tapped row and the bar, then hands
 * the notification to open, which picks the screen by notification type. open is static, so it
 * needs only an activity, the data and the forum status.
 */
package com.syledor.tapatalkpro.forum.home;

import android.app.Activity;
import android.view.View;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.notification.NotificationAdapter;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;

import java.util.HashMap;

/**
 * A tap on a forum notification: it becomes read, the mark-read bar hides when none is left
 * unread, and what it is about opens: the private message, the conversation, or the thread at
 * the post (replies, quotes, likes, thanks, mentions, subscriptions). A tap on the empty row
 * loads the list again.
 */
final class NotificationAdapterListener implements NotificationAdapter.AdapterListener {
    private final ForumNotifyFragment fragment;

    NotificationAdapterListener(ForumNotifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNotificationClick(NotificationData data, int position) {
        // Both flags are cleared on the bean itself, so the row redrawn by notifyItemChanged shows
        // it as read and the scan below no longer counts it.
        data.setUnread(false);
        data.setIsNewItem(false);
        fragment.adapter.notifyItemChanged(position);
        // Scans every row and skips any that is not a NotificationData, such as the empty-view
        // row. The bar hides only when no unread row is left: with two unread rows, tapping one
        // keeps it shown.
        boolean anyUnread = false;
        for (Object item : fragment.adapter.getDataList()) {
            if (item instanceof NotificationData && ((NotificationData) item).isUnread()) {
                anyUnread = true;
            }
        }
        if (!anyUnread && fragment.unreadLayout != null) {
            fragment.unreadLayout.setVisibility(View.GONE);
        }
        open(fragment.getActivity(), data, fragment.forumStatus);
    }

    @Override
    public void onRetry() {
        fragment.loadData();
    }

    static void open(Activity activity, NotificationData data, ForumStatus forumStatus) {
        // Without an activity, data or forum status there is nothing to open, so the tap ends
        // after the row is marked read.
        if (activity == null || data == null || forumStatus == null) {
            return;
        }
        String type = data.getNotificationType();
        // A private message is rebuilt from the notification's id, title and last author into the
        // field map that PrivateMessage.createPMBean reads.
        if (NotificationData.NOTIFICATION_PM.equals(type)) {
            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("msg_id", data.getId());
            fields.put("msg_subject", data.getTitle());
            fields.put("msg_from", data.getLastAuthorName());
            fields.put("msg_from_id", data.getLastAuthorId());
            PrivateMessage pm = PrivateMessage.createPMBean(fields, activity, null, true);
            PMContentActivity.startPmContent(activity, pm, 0, forumStatus.tapatalkForum);
        } else if (NotificationData.NOTIFICATION_CONV.equals(type)) {
            // The conversation starts with an empty participant map; only its id, title and time
            // come from the notification.
            Conversation conversation = new Conversation(data.getId(), data.getTitle(), 0, false, data.getTime(),
                    new HashMap<String, Participant>());
            TkConversationActivity.launch(activity, conversation, forumStatus.getId(), 0);
        } else {
            // Every other type is treated as a thread, and the post id lets TopicOpener open it at
            // that post.
            Topic topic = new Topic();
            topic.setId(data.getId());
            topic.setTitle(data.getTitle());
            topic.setPostId(data.getPostId());
            topic.setTapatalkForumId(String.valueOf(forumStatus.getId()));
            TopicOpener.openTopic(activity, topic, forumStatus, "notification", "forum_notification",
                    TopicOpener.OPEN_POST);
        }
    }
}
