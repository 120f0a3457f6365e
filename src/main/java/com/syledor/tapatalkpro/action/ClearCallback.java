package com.syledor.tapatalkpro.action;

/**
 * Told when a clearing job (such as the history cleaner) has finished. Callers that do not wait
 * for the result pass an empty implementation.
 */
public interface ClearCallback {

    /** The clear finished; success is false when the server or the store refused it. */
    default void onCleared(boolean success) {
    }
}
