package com.syledor.tapatalkpro.action;

/** Told when a subforum was added to the remembered "new topic" subforums. */
public interface NewTopicCallback {
    void onSubforumAdded();
}
