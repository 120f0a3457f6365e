/*
 * Callback that reports a failure as a single message string.
 */
package com.syledor.tapatalkpro.action.forumpm;

public interface ErrorCallback {
    void onError(String message);
}
