package com.syledor.tapatalkpro.listener;

/**
 * Told when a background request has finished, with a status code (0 success, anything else a
 * failure) and what the request produced (or an error text).
 */
public interface OnStatusChangeListener {

    void onRequestFinish(int status, Object result);
}
