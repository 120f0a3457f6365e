package com.syledor.tools;

import com.syledor.tapatalkpro.bean.Topic;

/**
 * Result of an action on a topic card (subscribe, mark read, like, ...): onResult gets the topic
 * as changed, onFinish comes when the action ended, with or without a result.
 */
public interface ImageCallback {

    void onResult(Topic topic);

    void onFinish();
}
