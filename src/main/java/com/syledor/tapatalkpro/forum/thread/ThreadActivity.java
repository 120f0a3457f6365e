/*
 * Hosts a single ThreadFragment2 and handles how the screen is left. onCreate applies the theme
 * and sets up the toolbar, then reads the launch extras. It cancels a push notification if one is
 * given, logs a tracking event, replaces any restored fragment with a new one, and passes the
 * intent to DirectoryLoader. The back key and the Up button follow the same order.
 * PushNotificationHandler may take over first; otherwise the fragment handles back. Push-channel
 * and share launches then reopen the forum, and the activity finishes. showProgress and
 * dismissProgress share one ProgressDialog, which onPause also dismisses.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.ForumActivityCallback2;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.loader.DirectoryLoader;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.login.WelcomeDialogFragment;
import com.syledor.tapatalkpro.util.PushNotificationHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.DataListener;

public class ThreadActivity extends BaseForumActivity implements ForumActivityCallback2, DataListener {

    /**
     * Created in onCreate; onActivityResult dereferences it, so results must not arrive before
     * onCreate has run.
     */
    public ThreadFragment2 fragment;
    /**
     * Comes from the "channel" extra. A value of "push" makes leaving the screen reopen the
     * current forum.
     */
    private String channel;
    private boolean shareMode = false;
    private boolean forceViewThread = false;
    private int pushNotificationId = 0;
    private boolean fromPush = false;
    public boolean hasPendingAction = false;
    private ActionBar actionBar;
    /**
     * intentFrom and intentBackTo come from the launch extras and go to PushNotificationHandler;
     * an intentFrom of 1 also enables redirectToAccountEntry.
     */
    private int intentFrom = 0;
    private int intentBackTo = 0;
    private Toolbar toolbar;
    ProgressDialog progressDialog;
    DirectoryLoader directoryLoader;

    public final void redirectToAccountEntry() {
        // Does nothing unless the activity was launched with intent_from 1. Then it opens the
        // account entry screen on tab 0 with CLEAR_TOP and finishes this screen.
        if (intentFrom == 1) {
            Intent accountEntryIntent = new Intent(this, AccountEntryActivity.class);
            accountEntryIntent.putExtra(AccountEntryActivity.EXTRA_ENTRY_TAB, 0);
            accountEntryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(accountEntryIntent);
            finish();
        }
    }

    @Override
    public final void onDataChanged(final int handler, final Object obj) {
    }

    @Override
    public final Fragment getCurrentFragment() {
        return fragment;
    }

    @Override
    public final ForumStatus getForumStatus() {
        return super.getForumStatus();
    }

    @Override
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void showProgress() {
        // Any earlier dialog is dismissed before a new one replaces it, so repeated calls never
        // stack dialogs. Setting it cancelable lets the user close it with back.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.connecting_to_server));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // The fragment receives the result before the superclass does.
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflated
        // below pick it up.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setToolbar(toolbar);
        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        channel = this.getIntent().getStringExtra("channel");
        shareMode = getIntent().getBooleanExtra("isShare", false);
        forceViewThread = getIntent().getBooleanExtra("force_view_thread", false);
        intentFrom = getIntent().getIntExtra("intent_from", 0);
        intentBackTo = getIntent().getIntExtra("intent_backto", 0);

        if (getIntent().hasExtra("push_notification_id")) {
            // The cancel below uses this id.
            pushNotificationId = getIntent().getIntExtra("push_notification_id", 0);//cancel this notification when activity open.
        }

        if (getIntent().hasExtra("isFromPush")) {
            fromPush = getIntent().getBooleanExtra("isFromPush", false);
        }

        if (getIntent().hasExtra("amplitudeType")) {
            TapatalkTracker.getInstance().trackEvent(getIntent().getStringExtra("amplitudeType"), TapatalkTracker.TrackerType.ALL);
        }
        // An id of 0, the default when the extra is missing, means there is no notification to
        // cancel.
        if (pushNotificationId != 0) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(pushNotificationId);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.pop_in, R.anim.pop_out);
        // After recreation the fragment manager can restore an earlier ThreadFragment2 under the
        // same tag. It is removed so only the new instance is added below.
        Fragment ffragment = getSupportFragmentManager().findFragmentByTag(ThreadFragment2.class.getSimpleName());
        if (ffragment instanceof ThreadFragment2) {
            ft.remove(getSupportFragmentManager().findFragmentByTag(ThreadFragment2.class.getSimpleName()));
        }
        // forceViewThread is passed to the fragment and also makes the welcome dialog appear over
        // the thread.
        fragment = new ThreadFragment2(forceViewThread);
        ft.add(R.id.content_frame, fragment, ThreadFragment2.class.getSimpleName());
        ft.commit();
        if (forceViewThread) {
            WelcomeDialogFragment.newInstance().show(getSupportFragmentManager(), "dailog");
        }

        directoryLoader = new DirectoryLoader(this);
        // The full launch intent is passed on, together with whether it came from a push.
        directoryLoader.handleIntent(this, getIntent(), true, fromPush);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back order: a push-specific action wins and consumes the key. Otherwise the fragment
        // handles back, the forum is reopened for a push channel or share mode, and the activity
        // finishes. The method still returns false after finishing, so default key handling also
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PushNotificationHandler pushHandler = new PushNotificationHandler(this, getCurrentForum(), intentFrom, intentBackTo);
            if (pushHandler.handleAction()) {
                return true;
            }
            if (fragment != null) {
                fragment.handleBackPress();
            }
            // If the launch was both a push and a share, the forum is opened twice.
            if (channel != null) {
                if (channel.equals("push")) {
                    getCurrentForum().openTapatalkForum(this);
                }
            }
            if (shareMode) {
                getCurrentForum().openTapatalkForum(this);
            }
            finish();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the back key, Up returns false when the push handler acts. It also
                // signals that the thread closed and finishes before reopening the forum.
                PushNotificationHandler pushHandler = new PushNotificationHandler(this, getCurrentForum(), intentFrom, intentBackTo);
                if (pushHandler.handleAction()) {
                    return false;
                }
                if (fragment != null) {
                    fragment.handleBackPress();
                }
                StringUtils.notifyThreadClosed();
                finish();
                if (channel != null) {
                    if (channel.equals("push")) {
                        getCurrentForum().openTapatalkForum(this);
                    }
                }
                if (shareMode) {
                    getCurrentForum().openTapatalkForum(this);
                }
                // falls through to the default handling
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed on pause so it does not stay attached to a window that is going
        // away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the session of the current forum. Any exception, including a missing status or
        // id, is caught and printed so resume continues.
        try {
            TapatalkApp.getInstance().getForumSession(super.getForumStatus().getId().intValue()).refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
