/*
 * Receives the inbox and sent box ids found for a forum.
 */
package com.syledor.tapatalkpro.action.forumpm;

public interface BoxInfoCallback {
    void onBoxInfo(String inboxId, String sentId);
}
