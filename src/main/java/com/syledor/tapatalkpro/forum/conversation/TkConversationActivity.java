/*
 * Hosts a ConversationFragment for one private conversation. launch and launchWithConfig start it
 * with the conversation, forum id and serialized forum. onCreate turns either those extras or a
 * serialized "hashmap" extra into the fragment's argument bundle, and for push launches it
 * dismisses the notification that opened the screen. The fragment is shown once a forum status
 * exists, which is loaded in the background if needed. Back and the toolbar home button first let
 * PushNotificationHandler redirect using the intent_from and intent_backto values; activity
 * results and permission results are forwarded to the fragment.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.util.PushNotificationHandler;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TkConversationActivity extends BaseForumActivity {

    private Toolbar toolbar;
    public ConversationFragment fragment;

    /**
     * Stores the list position under index_in_conv_list, which onCreate copies into the conv_index
     * argument.
     */
    public static void launch(Context context, Conversation conversation, int fid, int index) {
        Intent intent = new Intent(context, TkConversationActivity.class);
        intent.putExtra("tapatalk_forum_id", fid);
        intent.putExtra("tapatalkforum", new ForumLoader().getForumById(context, fid));
        intent.putExtra("conversation", conversation);
        intent.putExtra("index_in_conv_list", index);
        context.startActivity(intent);
    }

    /**
     * Unlike launch, this passes need_get_config explicitly; when it is absent, onCreate defaults
     * the flag to true.
     */
    public static void launchWithConfig(Context context, Conversation conversation, int fid, boolean need_get_config) {
        Intent intent = new Intent(context, TkConversationActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("tapatalk_forum_id", fid);
        intent.putExtra("tapatalkforum", new ForumLoader().getForumById(context, fid));
        intent.putExtra("need_get_config", need_get_config);
        context.startActivity(intent);
    }

    /**
     * Uses replace rather than add, so a fragment restored with a recreated activity does not
     * stay underneath the new one.
     */
    private void showFragment(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, frag);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fragment is assigned in onCreate, which runs before any result is delivered.
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle instance) {
        // The theme is applied before super.onCreate so the views inflated afterwards pick it up.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(instance);
        setContentView(R.layout.content_frame);
        toolbar = setToolbar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A "hashmap" extra takes precedence: when it is present, the arguments come only from it
        // and the separate extras are ignored.
        if (getIntent().hasExtra("hashmap")) {
            extrasMap = (HashMap<String, Object>) getIntent().getSerializableExtra("hashmap");
        }
        if (getIntent().hasExtra("amplitudeType")) {
            TapatalkTracker.getInstance();
            TapatalkTracker.trackEvent(getIntent().getStringExtra("amplitudeType"), TapatalkTracker.TrackerType.ALL);
        }
        fromSource = getIntent().getIntExtra("intent_from", 0);
        backToSource = getIntent().getIntExtra("intent_backto", 0);
        Bundle bundle = new Bundle();
        if (extrasMap != null) {
            if (extrasMap.containsKey("conversation")) {
                bundle.putSerializable("conversation", (Conversation) extrasMap.get("conversation"));
            }
            if (extrasMap.containsKey("conv_id")) {
                bundle.putString("conv_id", (String) extrasMap.get("conv_id"));
            }
            if (extrasMap.containsKey("conv_index")) {
                bundle.putInt("conv_index", (int) extrasMap.get("conv_index"));
            }
            if (extrasMap.containsKey("tapatalkforum")) {
                bundle.putSerializable("tapatalkforum", (TapatalkForum) extrasMap.get("tapatalkforum"));
            }
            if (extrasMap.containsKey("need_get_config")) {
                bundle.putBoolean("need_get_config", (boolean) extrasMap.get("need_get_config"));
            }
            if (extrasMap.containsKey("isFromPush")) {
                boolean isFromPush = (boolean) extrasMap.get("isFromPush");
                bundle.putBoolean("isFromPush", isFromPush);
                // The push notification itself still comes from its own intent extra, not from the
                // map.
                PushNotification pushNotification = (PushNotification) getIntent().getSerializableExtra("pushnotification");
                if (isFromPush && pushNotification != null) {
                    // Dismiss the notification that opened this conversation
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The id is recomputed from the push's chat id, did, pid and type. cancel only
                    // removes a notification posted under this same id, and the cached push entry
                    // is deleted as well.
                    int notificationId = (pushNotification.getForum_chat_id() + pushNotification.getDid() +
                            pushNotification.getPid() + pushNotification.getType()).hashCode();
                    nm.cancel(notificationId);
                    SubforumCache2.getInstance().delete(pushNotification);
                }
            }
        } else {
            if (getIntent().hasExtra("conversation")) {
                bundle.putSerializable("conversation", getIntent().getSerializableExtra("conversation"));
            }
            if (getIntent().hasExtra("conv_id")) {
                bundle.putString("conv_id", getIntent().getStringExtra("conv_id"));
            }
            // Defaults to true when the launcher did not set it, as launch does not.
            boolean need_get_config = getIntent().getBooleanExtra("need_get_config", true);
            TapatalkForum forum = (TapatalkForum) getIntent().getSerializableExtra("tapatalkforum");
            if (forum != null) {
                // The forum's own id is written first; an explicit tapatalk_forum_id extra below
                // overwrites it.
                bundle.putInt("tapatalk_forum_id", forum.getId());
            }

            bundle.putBoolean("need_get_config", need_get_config);
            bundle.putSerializable("tapatalkforum", forum);
            if (getIntent().hasExtra("tapatalk_forum_id")) {
                bundle.putInt("tapatalk_forum_id", getIntent().getIntExtra("tapatalk_forum_id", 0));
            }
            if (getIntent().hasExtra("index_in_conv_list")) {
                bundle.putInt("conv_index", getIntent().getIntExtra("index_in_conv_list", 0));
            }
        }
        fragment = new ConversationFragment();
        fragment.setArguments(bundle);
        // Without a forum status yet, one is loaded on an IO thread and the result is handled on
        // the main thread. A null status closes the activity instead of showing the fragment.
        if (getForumStatus() != null) {
            showFragment(fragment);
        } else {
            loadForumStatus(getCurrentForum())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<com.syledor.tapatalkpro.bean.ForumStatus>() {
                        @Override
                        public void call(com.syledor.tapatalkpro.bean.ForumStatus conversation) {
                            if (conversation != null) {
                                showFragment(fragment);
                            } else {
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, PushNotificationHandler may take over navigation toward the launch source. When
        // it reports handling the action, the key is not passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getForumStatus() != null) {
                PushNotificationHandler handler = new PushNotificationHandler(this,
                        getForumStatus().tapatalkForum, fromSource, backToSource);
                if (handler.handleAction()) {
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            // Forwards permission results so the fragment can act on requests it made.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Filled from the "hashmap" extra in onCreate; it is null when the intent had no such extra.
     */
    public HashMap<String, Object> extrasMap;
    /**
     * Where the screen was opened from and where back should lead, read from intent_from and
     * intent_backto. Both default to 0 and are handed to PushNotificationHandler.
     */
    private int fromSource = 0;
    private int backToSource = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the forum session on each resume. Any failure, including a missing forum
        // status, is caught and only printed.
        try {
            TapatalkApp.getInstance().getForumSession(getForumStatus().getId()).refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home mirrors the back key. After finish() there is no break, so control falls
            // through to default and returns the superclass result.
            case android.R.id.home:
                if (getForumStatus() != null) {
                    PushNotificationHandler handler = new PushNotificationHandler(this,
                            getForumStatus().tapatalkForum, fromSource, backToSource);
                    if (handler.handleAction()) {
                        return false;
                    }
                }
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
