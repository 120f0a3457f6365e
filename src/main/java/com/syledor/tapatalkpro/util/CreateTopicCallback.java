/*
 * Handles the outcome of the subscribe task started by TopicActionHandler.subscribeTopic. On
 * success it closes the handler's progress dialog and opens CreateTopicActivity for the handler's
 * topic, passing the upload flag from the topic the task returned. On failure it shows the error
 * text as a short toast and closes the dialog. Both paths dismiss handler.progressDialog, so
 * showProgress has to have run before the task starts, as it does on both reply paths in onClick.
 */
package com.syledor.tapatalkpro.util;

import android.content.Intent;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.topic.SubscribeTopicCallback;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;

final class CreateTopicCallback
        implements SubscribeTopicCallback {
    final TopicActionHandler handler;
    final ForumStatus status;

    CreateTopicCallback(TopicActionHandler topicActionHandler,
                        ForumStatus forumStatus) {
        handler = topicActionHandler;
        status = forumStatus;
    }

    @Override
    public final void onResult(Topic topic) {
        handler.progressDialog.dismiss();
        Intent actionIntent = new Intent(handler.activity, CreateTopicActivity.class);
        actionIntent.putExtra("modifytype", 38);
        // The topic and subforum ids come from the handler's own topic; only canUpload is read
        // from the topic the task returned.
        actionIntent.putExtra("topicid",handler.topic.getId());
        actionIntent.putExtra("tapatalk_forum_id", status.getId());
        actionIntent.putExtra("subforum_id", handler.topic.getForumId());
        actionIntent.putExtra("countdown", 0);
        actionIntent.putExtra("canUpload", topic.isCanUpload());
        handler.activity.startActivity(actionIntent);
    }

    @Override
    public final void onFailure(boolean needLoginAgain, String errorMessage) {
        Toast.makeText(handler.activity, errorMessage, Toast.LENGTH_SHORT).show();
        handler.progressDialog.dismiss();
    }
}
