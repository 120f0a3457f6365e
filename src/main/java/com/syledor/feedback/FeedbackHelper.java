package com.syledor.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Lets the user mail a problem report to the app's feedback address: a mail app opens with the
 * subject and the text filled in, through a chooser with the given title. Without a mail app a
 * toast says so.
 */
public final class FeedbackHelper {

    private FeedbackHelper() {
    }

    public static void sendFeedback(Activity activity, String subject, String body, String chooserTitle) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(intent, chooserTitle));
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
