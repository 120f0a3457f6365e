/*
 * Callback receiving a per-page count and a total count when the page range changes.
 */
package com.syledor.tapatalkpro.forum.thread;

interface PageSelectListener extends ThreadCallback {
	void onPageRangeChange(int perPages, int totalCount);
}
