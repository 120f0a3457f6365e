/*
 * reportForumError closes the dialog it was opened from and writes a plain-text body. The body
 * holds the forum (with the status's url as fallback), the status's plug-in version and API level,
 * the app name and version, and the device. It then hands the body to a mailto intent.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Mails a report to the app's support: why a forum can't be used (the error dialog's "report to
 * us"), with what support needs to look at it (the forum, its plug-in version and API level, the
 * app and the device). The user's mail app sends it.
 */
public class MailAction {
    private final Activity activity;
    private final TapatalkForum forum;

    public MailAction(Activity activity, TapatalkForum forum) {
        this.activity = activity;
        this.forum = forum;
    }

    public void reportForumError(Dialog dialog, ForumStatus forumStatus) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String forumName = forum == null ? "" : forum.getName();
        // The url comes from the forum, else from the status, else is empty; the name has no
        // fallback, so with only a status the body reads "Forum: " with nothing after it.
        String forumUrl = forum != null ? forum.getUrl() : forumStatus != null ? forumStatus.getUrl() : "";
        StringBuilder body = new StringBuilder();
        body.append("Forum: ").append(forumName).append('\n');
        body.append("URL: ").append(forumUrl).append('\n');
        if (forum != null && forum.getId() != null) {
            body.append("Forum id: ").append(forum.getId()).append('\n');
        }
        if (forumStatus != null) {
            body.append("Plug-in version: ").append(forumStatus.getVersion()).append('\n');
            body.append("API level: ").append(forumStatus.getApiLevel()).append('\n');
        }
        body.append("App: ").append(activity.getString(R.string.app_name)).append(' ').append(appVersion()).append('\n');
        body.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append("\n\n");
        // ACTION_SENDTO with a mailto address limits the apps that can take it to mail apps; the
        // subject is filled with the forum name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.report_support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.report_forum_error_subject, forumName));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            // When a mail app exists the chooser is shown; when none does, the bare intent is
            // still started, so the ActivityNotFoundException it throws becomes the no-mail-app
            // toast.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.report_to_us)));
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.report_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }

    private String appVersion() {
        try {
            // Any failure to read the package info leaves the version empty instead of stopping
            // the report.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
