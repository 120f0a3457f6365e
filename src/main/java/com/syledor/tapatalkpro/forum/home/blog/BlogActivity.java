/*
 * Hosts one blog's list fragment for a forum, set up entirely from intent extras. onCreate reads
 * the blog id, title and avatar, the forum, the forum id and any push data. If a push notification
 * opened it, it cancels that notification and deletes it from the subforum cache. It then records
 * the blog in history and installs the fragment. The back key and toolbar home both ask
 * PushNotificationHandler first, and close the activity only when it declines. The forum status
 * comes from the fragment, so the session refresh in onResume depends on the fragment having
 * loaded it.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.ForumActivityCallback2;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.util.PushNotificationHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

public class BlogActivity extends BaseActivity implements ForumActivityCallback2 {

    /**
     * These default to empty strings, so an absent extra reaches the fragment and the history
     * record as "" rather than null.
     */
    private String blogId = "", blogTitle = "", blogAvatar = "";

    private TapatalkForum forum;
    private String forumId;

    private int pushNotificationId = 0;
    private PushNotification pushNotification;
    /**
     * Set from the "isFromPush" extra; it decides whether back opens the account entry screen
     * instead of the previous one.
     */
    private boolean fromPush = false;

    /**
     * Created in onCreate; until then, permission results are not forwarded and getForumStatus
     * returns null.
     */
    public BlogListFragment blogFragment;
    /**
     * Both default to 0 and are passed to PushNotificationHandler on every back or home action.
     */
    private int intentFrom = 0;
    private int intentBackTo = 0;
    private Toolbar toolbar;

    @Override
    public void finish() {
        // The transition is overridden after super.finish so this screen slides out to the right
        // while the one beneath stays still; any failure is only logged.
        super.finish();
        try {
            overridePendingTransition(R.anim.activity_not_move,
                    R.anim.activity_right_out);
        } catch (Exception el) {
            el.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is refreshed before super.onCreate so it applies when the window and layout
        // are created.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        TapatalkTracker.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        if (getIntent().hasExtra("blogId")) {
            blogId = getIntent().getStringExtra("blogId");
        }
        if (getIntent().hasExtra("blogTitle")) {
            blogTitle = getIntent().getStringExtra("blogTitle");
        }
        if (getIntent().hasExtra("blogAvatar")) {
            blogAvatar = getIntent().getStringExtra("blogAvatar");
        }

        if (getIntent().hasExtra("tapatalkforum")) {
            forum = (TapatalkForum) getIntent().getSerializableExtra("tapatalkforum");
        }
        if(getIntent().hasExtra("fid")) {
            forumId = getIntent().getStringExtra("fid");
        }
        if(getIntent().hasExtra("push_notification_id")){
            this.pushNotificationId = getIntent().getIntExtra("push_notification_id", 0);
        }
        if (getIntent().hasExtra("amplitudeType")) {
            TapatalkTracker.getInstance();
            TapatalkTracker.trackEvent(getIntent().getStringExtra("amplitudeType"), TapatalkTracker.TrackerType.ALL);
        }
        // Read unconditionally; it is null when the extra is absent, which skips the
        // cancel-and-delete block below.
        pushNotification = (PushNotification) getIntent().getSerializableExtra("pushnotification");
        fromPush = getIntent().getBooleanExtra("isFromPush", false);
        intentFrom = getIntent().getIntExtra("intent_from", 0);
        intentBackTo = getIntent().getIntExtra("intent_backto", 0);
        if(pushNotification != null){
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the hashCode of the combined chat id, did and type; cancel removes the
            // notification only if this matches the id it was posted with.
            int notifyId = (pushNotification.getForum_chat_id() + pushNotification.getDid() + pushNotification.getType()).hashCode();
            mNotificationManager.cancel(notifyId);
            // Also deletes the same push entry from the subforum cache.
            SubforumCache2.getInstance().delete(pushNotification);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        blogFragment = BlogListFragment.newInstance(forum, blogId, blogTitle,forumId);
        com.syledor.tapatalkpro.bean.BlogListItem read = new com.syledor.tapatalkpro.bean.BlogListItem();
        read.setBlogId(blogId); read.setBlogTitle(blogTitle); read.setAvatar(blogAvatar);
        // Records the visit in history using an item built only from the intent's id, title and
        // avatar.
        com.syledor.tapatalkpro.action.HistoryLoader.recordBlog(this, forum, read);
        // Uses replace rather than add, so whatever the content frame holds is swapped for this
        // fragment.
        ft.replace(R.id.content_frame, blogFragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // PushNotificationHandler gets the first chance to handle back; only when handleAction
            // returns false does the activity close itself.
            PushNotificationHandler handler = new PushNotificationHandler(this,forum,intentFrom, intentBackTo);
            if (!handler.handleAction()) {
                if (!fromPush) {
                    super.onBackPressed();
                } else {
                    // When opened from a push, back goes to the account entry screen on tab 0;
                    // CLEAR_TOP removes activities above an existing instance of it.
                    Intent intent = new Intent(this, AccountEntryActivity.class);
                    intent.putExtra(AccountEntryActivity.EXTRA_SELECTED_TAB, 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                StringUtils.onBackNavigated();
                finish();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toolbar home follows the same handler-first rule as the back key.
                PushNotificationHandler handler = new PushNotificationHandler(this, forum, intentFrom, intentBackTo);
                if (handler.handleAction()) {
                    ret = false;
                    break;
                } else {
                    StringUtils.onBackNavigated();
                    finish();
                }
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (blogFragment != null) {
            // Forwarded so the fragment sees the results for permissions requested through this
            // activity.
            blogFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the session of the fragment's forum; while getForumStatus is still null
            // the lookup throws, and the exception is only logged.
            TapatalkApp.getInstance().getForumSession(getForumStatus().getId()).refresh();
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

    @Override
    public final void onSyncFinished() {

    }

    @Override
    public final void onReloadRequested() {

    }

    @Override
    public final void onDataChanged(int messageType, Object data) {

    }

    @Override
    public final Activity getActivity() {
        return null;
    }

    /**
     * The blog's forum once the fragment has loaded it, else null.
     */
    @Override
    public final ForumStatus getForumStatus() {
        return blogFragment == null ? null : blogFragment.forumStatus;
    }
}
