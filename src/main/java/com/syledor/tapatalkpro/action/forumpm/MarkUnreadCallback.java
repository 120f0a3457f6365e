/*
 * Adds no methods, so implementers receive only onError notifications.
 */
package com.syledor.tapatalkpro.action.forumpm;

public interface MarkUnreadCallback extends ErrorCallback {
}
