/*
 * Callback that receives the list index of a tapped breadcrumb.
 */
package com.syledor.tapatalkpro.forum.thread;

interface BreadcrumbClickListener extends ThreadCallback {
	void onBreadcrumbClick(int index);
}
