/*
 * Public callback receiving a thread action identifier.
 */
package com.syledor.tapatalkpro.forum.thread;

public interface ThreadActionListener extends ThreadCallback {
	void onThreadAction(int actionId);
}
