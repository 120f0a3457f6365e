package com.syledor.tapatalkpro.action.follow;

/**
 * Told when a follow or unfollow request has gone through at the service; nothing is called when
 * it fails.
 */
public interface ActionCallback {
    void onSuccess();
}
