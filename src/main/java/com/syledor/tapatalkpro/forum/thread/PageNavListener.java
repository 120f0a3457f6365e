/*
 * Callback receiving the action codes sent by the page navigation bar.
 */
package com.syledor.tapatalkpro.forum.thread;

interface PageNavListener extends ThreadCallback {
	void onPageNavigate(int action);
}
