package com.syledor.tools.net.forum;

import com.syledor.tapatalkpro.net.EngineResponse;

/**
 * Receives the answer of a forum call made through TapatalkEngine, on the main thread. Only
 * onResponse must be written; the engine keeps the loading flag through setLoading, drops the
 * answer when isCancelled, calls once more after a failed try when isRetrying, and runs the call on
 * the calling thread when isBlocking.
 */
public interface EngineListener {

    void onResponse(EngineResponse engineResponse);

    default void setLoading(boolean loading) {
    }

    default boolean isLoading() {
        return false;
    }

    default boolean isBlocking() {
        return false;
    }

    default boolean isCancelled() {
        return false;
    }

    default boolean isRetrying() {
        return false;
    }
}
