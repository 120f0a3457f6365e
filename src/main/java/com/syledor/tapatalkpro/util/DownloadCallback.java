/*
 * Single-method callback that ForumDownloader invokes once its download reports success.
 */
package com.syledor.tapatalkpro.util;

public interface DownloadCallback {
	 public void onDownloadComplete();
}
