package com.syledor.tapatalkpro.action.topic;

import com.syledor.tapatalkpro.bean.Topic;

import java.util.List;

/** Receives the "related discussions" of a topic. */
public interface TopicsLoadedListener {
    void onRecommendTopicsLoaded(List<Topic> topics);
}
