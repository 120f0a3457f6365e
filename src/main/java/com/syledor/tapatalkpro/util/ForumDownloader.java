/*
 * Queues a file through the system DownloadManager and follows it until it finishes. startDownload
 * stores the request details, adds forum headers when a ForumStatus is given, enqueues the request
 * and registers a DownloadObserver on the downloads URI. Each change notification reaches
 * checkDownloadStatus with the stored downloadId. Paused, successful and failed states unregister
 * the observer; success calls the DownloadCallback, and the first failure re-runs startDownload
 * from the stored fields.
 */
package com.syledor.tapatalkpro.util;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.io.File;

public class ForumDownloader {
    public static final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");
    private NotificationCompat.Builder notificationBuilder = null;
	/**
	 * Package-private so DownloadObserver can read it; holds the id returned by the latest
	 * enqueue, and is 0 before any enqueue.
	 */
	long downloadId = 0;
    private int forumId;
    private String url;
    private String fileName;
    private String filePath;
    /**
     * Only ever rises from 0 to 1 and is never reset, so an instance retries a failed download at
     * most once in its lifetime.
     */
    private int retryCount = 0;
    private DownloadCallback listener = null;
	private Context context;
	private DownloadManager downloadManager;
	private DownloadObserver observer;
    
    public ForumDownloader(Context context){
        this(context, null);
    }
    
    /**
     * The listener argument is not stored here; the listener field is set only by startDownload.
     */
    private ForumDownloader(Context context, DownloadCallback listener){
        this.context = context;
        downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    
    public void checkDownloadStatus(long id) {
        // Query the download with the given id
        Query query = new Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query( query);
        if (c != null) {
            // An empty cursor means the id is unknown; nothing happens except closing the cursor
            // below.
            if (!c.moveToFirst()) {
                // Nothing was returned from query. Download ID &id& not
                // recognised.
            } else {
                // Pull the status and reason from the Download entry
                int extractedDownloadStatus = c
                        .getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                @SuppressWarnings("unused")
                int extractedDownloadReason = c
                        .getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                // Statuses not listed here, such as pending or running, leave the observer
                // registered, so later changes trigger another check.
                switch (extractedDownloadStatus) {
                case DownloadManager.STATUS_PAUSED:
                    try {
                        context.getContentResolver().unregisterContentObserver(observer);
                    } catch (Exception e) {
                        
                    }
                    break;
                // A successful download stops observing before the listener is called.
                case DownloadManager.STATUS_SUCCESSFUL:
                    try {
                        context.getContentResolver().unregisterContentObserver(observer);
                    } catch (Exception e) {
                        
                    }
                    if(listener != null){
                        listener.onDownloadComplete();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    try {
                        context.getContentResolver().unregisterContentObserver(observer);
                    } catch (Exception e) {
                        
                    }
                    // Retry once
                    if(retryCount == 0){
                        retryCount ++;
                        // The retry looks up the status by the stored forumId, which is 0 on a new
                        // instance when no status was given, and it passes the same listener so
                        // success is still reported.
                        startDownload(url, fileName, filePath, ForumStatusCache.getInstance().getStatus(forumId), listener);
                    }
                    break;
                }
            }
            c.close();
        }
    }
    
	public void startDownload(String url, String fileName, String savePath, ForumStatus status, DownloadCallback listener) {
        this.listener = listener;
        if(status != null)
            forumId = status.getId();
        this.url = url;
        this.fileName = fileName;
        this.filePath = savePath;
        notificationBuilder = new NotificationCompat.Builder(context);

        Request request = null;
        try {
            // Uri.parse or the Request constructor can throw for a URL it cannot use; the trace is
            // printed and the method returns without enqueuing, though the fields are already
            // overwritten.
            Uri uri = Uri.parse(url);
            request = new Request(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(request == null)
            return;
        
        request.setTitle(fileName);
        if(status != null){
            // The forum cookie goes only to the forum's own host, so the session cookie is not
            // sent to other hosts, nor over plain http from a forum on https.
            if(StringUtils.getHost(status.getUrl()).equalsIgnoreCase(StringUtils.getHost(url))
                    && !(status.getUrl().startsWith("https://") && url.startsWith("http://"))){
                request.addRequestHeader("Cookie", status.getCookie());
            }
            request.addRequestHeader("Referer", StringUtils.getBaseUrl(status.getUrl()));
            request.addRequestHeader("Connection","keep-alive");
            request.addRequestHeader("Accept","*/*");
            request.addRequestHeader("User-Agent", UserAgentProvider.getUserAgent(context, status));
            request.addRequestHeader("Accept-Language", StringUtils.getAcceptLanguage(context));
            if(status.getUseZip()){
                request.addRequestHeader("Accept-Encoding", "gizp");
            }
        }

        //Request permission to display in the notification bar
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription(context.getString(R.string.download));

        //Make sure the download directory exists
        File savePathFile = new File(ThemeSettings.getDownloadDir(context));
        if(!savePathFile.exists()){
            savePathFile.mkdir();
        }
        // Replaces the stored savePath with the theme download directory plus fileName; a retry
        // passes this path back in.
        filePath = ThemeSettings.getDownloadDir(context)  + File.separator + fileName;

        // The actual destination is the public external directory named by the prefernece.download
        // preference, which defaults to the standard Downloads directory, with fileName as the
        // file.
        String downloadFilder = PreferenceManager.getDefaultSharedPreferences(context).getString("prefernece.download", android.os.Environment.DIRECTORY_DOWNLOADS);
        // The MIME type comes from fileName's extension, e.g. report.pdf gives pdf and then
        // application/pdf; an unknown extension yields null.
        String mMimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
        request.setMimeType(mMimeType);

        request.allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(downloadFilder, fileName);

        //Put this download in the download queue and store the
        // DownloadManager's reference for this download
        downloadId = downloadManager.enqueue(request);
        // Unregistering the previous observer first keeps at most one observer per instance
        // registered, so a retry does not double the status checks.
        if(observer != null){
            try {
                context.getContentResolver().unregisterContentObserver(observer);
            } catch (Exception e) {
                
            }
        }
        observer = new DownloadObserver(this, null);
        // The true flag also delivers changes for URIs under my_downloads, so an update to any
        // download triggers a check, and the query then filters by downloadId.
        context.getContentResolver().registerContentObserver(downloadsUri, true, observer);
    }
}
