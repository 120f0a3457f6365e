/*
 * Content observer that, on every change notification, has its ForumDownloader re-check the status
 * of that downloader's current downloadId; the handler argument is unused.
 */
package com.syledor.tapatalkpro.util;

import android.database.ContentObserver;
import android.os.Handler;

public final class DownloadObserver extends ContentObserver {
    final ForumDownloader owner;
    public DownloadObserver(ForumDownloader forumDownloader, Handler handler) {
        super(null);
        owner = forumDownloader;
    }
    
    @Override
    public void onChange(boolean selfChange) {
        owner.checkDownloadStatus(owner.downloadId);
    }
}
