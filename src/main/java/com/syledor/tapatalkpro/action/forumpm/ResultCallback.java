/*
 * Adds onResult, carrying a success flag and message, beside onError.
 */
package com.syledor.tapatalkpro.action.forumpm;

public interface ResultCallback extends ErrorCallback {
    void onResult(boolean success, String message);
}
