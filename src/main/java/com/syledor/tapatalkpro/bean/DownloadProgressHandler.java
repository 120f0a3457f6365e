/*
 * Turns download-progress messages into notification updates on the main thread. Each message
 * carries a percentage in msg.obj. Below 100, the handler redraws the custom progress view inside
 * an ongoing notification whose id is the file name's hash. At exactly 100, it calls
 * finishDownload, updates the status text, refreshes the thread list's adapter, and replaces the
 * progress notification with an auto-cancelling one that opens the file. The builder and context
 * are held only weakly, so a message that arrives after either has been collected is dropped
 * without effect.
 */
package com.syledor.tapatalkpro.bean;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.lang.ref.WeakReference;

final class DownloadProgressHandler extends Handler {

    /**
     * Weak references let a queued message avoid keeping the attachment builder or the activity
     * reachable; handleMessage checks both before doing anything.
     */
    WeakReference<AttachmentViewBuilder> taskRef;
    WeakReference<Context> contextRef;

    DownloadProgressHandler(AttachmentViewBuilder task, Context context) {
        // Binding to the main looper makes handleMessage run on the UI thread whatever thread
        // sends the message, which the RemoteViews, status TextView and adapter calls below need.
        super(Looper.getMainLooper());
        taskRef = new WeakReference<>(task);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (taskRef == null || taskRef.get() == null)
            return;
        if (contextRef == null || contextRef.get() == null)
            return;

        final Context context = contextRef.get();
        AttachmentViewBuilder task = taskRef.get();
        // msg.obj must be non-null and its text must parse as an int, or this line throws; for
        // example an Integer 42 becomes "42" and then 42.
        int value = Integer.valueOf(msg.obj.toString());

        // The maximum is 100, so value is read as a percentage of the bar.
        task.notificationView.setProgressBar(R.id.process, 100, value, false);
        task.notificationView.setTextViewText(R.id.download_percent, value + "%");
        task.notificationView.setTextViewText(R.id.filename, task.fileName);

        // Only exactly 100 counts as finished; any other value, including one above 100, takes the
        // ongoing branch.
        if (value == 100) {
            task.finishDownload(true);

            if (task.statusView != null) {
                // The saved flag only changes the text by prefixing "Saved " to the same size
                // string.
                if (!task.saved)
                    task.statusView.setText(AttachmentViewBuilder.buildStatusText(task.fileSize));
                else
                    task.statusView.setText("Saved " + AttachmentViewBuilder.buildStatusText(task.fileSize));
            }

            if (context instanceof ThreadActivity) {
                ThreadActivity activity = (ThreadActivity) context;
                // Both the data holder and its adapter can be null, so each is checked before
                // redrawing the list rows.
                if (activity.fragment.getDataHolder() != null && activity.fragment.getDataHolder().getAdapter() != null)
                    activity.fragment.getDataHolder().getAdapter().notifyDataSetChanged();
            }

            // Resets the builder's progress once the download completes.
            task.progress = 0;

            // Removes the ongoing progress notification under the same id before posting the
            // finished one; because the id is fileName.hashCode(), two downloads with the same
            // file name share one notification.
            task.notificationManager.cancel(task.fileName.hashCode());
            // Clearing the custom view lets the standard title and text set below show instead of
            // the progress layout.
            task.notificationBuilder.setContent(null);
            task.notificationBuilder.setSmallIcon(StringUtils.isByoApp() ? R.drawable.byo_push_icon : R.drawable.byo_push_icon);
            task.notificationBuilder.setWhen(System.currentTimeMillis());
            task.notificationBuilder.setTicker(context.getString(R.string.download_successful));
            task.notificationBuilder.setContentTitle(task.fileName);
            task.notificationBuilder.setContentText(context.getString(R.string.download_successful));
            // Tapping opens the intent from buildOpenIntent, with request code 0; FLAG_IMMUTABLE
            // is required for PendingIntents on recent Android versions.
            task.notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, task.buildOpenIntent(context), PendingIntent.FLAG_IMMUTABLE));
            Notification notification = task.notificationBuilder.build();
            // Assigning flags outright drops the ongoing flag that setOngoing(true) left on the
            // builder, so the finished notification can be dismissed and clears when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            task.notificationManager.notify(task.fileName.hashCode(), notification);

        } else {
            task.notificationBuilder.setContent(task.notificationView);
            task.notificationBuilder.setWhen(System.currentTimeMillis());
            task.notificationBuilder.setSmallIcon(StringUtils.isByoApp() ? R.drawable.byo_push_icon : R.drawable.byo_push_icon);
            // Ongoing keeps the progress notification from being swiped away while the download
            // runs.
            task.notificationBuilder.setOngoing(true);
            task.notificationBuilder.setTicker(value + "%");
            Notification notification = task.notificationBuilder.build();
            // The ticker text is also set on the built notification, so it matches the builder's
            // ticker.
            notification.tickerText = value + "%";
            task.notificationManager.notify(task.fileName.hashCode(), notification);
        }
    }
}
