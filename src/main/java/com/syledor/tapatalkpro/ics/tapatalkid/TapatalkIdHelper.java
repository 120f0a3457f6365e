package com.syledor.tapatalkpro.ics.tapatalkid;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs the account sign-in for a login or register screen: start() opens TapatalkEmailActivity in
 * sign-in mode; the host passes its onActivityResult to handleActivityResult, which checks the new
 * session with the web services (token sign-in) and reports the outcome to the callback. cancel()
 * and release() (the host stopping) drop that check's answer. The request code is one the login
 * and register forms forward.
 */
public class TapatalkIdHelper {
    public static final int REQUEST_SIGN_IN = 4097;

    private Activity activity;
    private TapatalkIdSignHelper.SignCallback callback;
    private int forumId;
    /** Counts checks; an answer whose number is no longer current is dropped. */
    private int checkNumber;
    private boolean checking;

    public TapatalkIdHelper(Activity activity, TapatalkIdSignHelper.SignCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start(int forumId) {
        if (activity == null || checking) {
            return;
        }
        this.forumId = forumId;
        Intent intent = new Intent(activity, TapatalkEmailActivity.class);
        intent.putExtra(TapatalkEmailActivity.EXTRA_SIGN_IN, true);
        intent.putExtra("tapatalk_forum_id", forumId);
        activity.startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN || activity == null || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onSignResult(false, data == null ? null : data.getStringExtra(TapatalkEmailActivity.EXTRA_MESSAGE));
            return;
        }
        checking = true;
        final int number = ++checkNumber;
        new TapatalkIdSignHelper(activity).signIn(String.valueOf(forumId), new TapatalkIdSignHelper.SignCallback() {
            @Override
            public void onSignResult(boolean success, String message) {
                if (number != checkNumber || callback == null) {
                    return;
                }
                checking = false;
                callback.onSignResult(success, message);
            }
        });
    }

    /** A running check's answer will be dropped. */
    public void cancel() {
        checkNumber++;
        checking = false;
    }

    /** Ready for another start() after an outcome was handled. */
    public void reset() {
        checking = false;
    }

    /** As cancel(); the host stops while the sign-in screen is open, so its result is still taken. */
    public void release() {
        cancel();
    }
}
