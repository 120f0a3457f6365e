package com.syledor.tapatalkpro.action.topic;

import com.syledor.tapatalkpro.bean.Topic;

/** Result of SubscribeTopicTask: the topic as the forum now reports it, or the failure. */
public interface SubscribeTopicCallback {
    void onResult(Topic topic);

    void onFailure(boolean needLoginAgain, String errorMessage);
}
