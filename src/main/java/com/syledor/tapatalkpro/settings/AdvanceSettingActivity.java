/*
 * Hosts one settings screen chosen by the "channel" intent extra. launch always opens the feed
 * settings with the given forum attached, while other callers can pick any channel handled in
 * onCreate. onCreate maps the channel to a single fragment and places it in content_frame. It
 * finishes at once when the channel is missing or not recognised. The toolbar's home item and the
 * back key both close the screen.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatSettings;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

public class AdvanceSettingActivity extends BaseActivity {

    private Fragment fragment;
    /**
     * Overwritten in onCreate by the intent extra, which can be null; the switch treats null like
     * an empty string, so it falls to the default case.
     */
    private String channel = "";

    public static void launch(Activity context, TapatalkForum tapatalkForum) {
        Intent intent = new Intent(context, AdvanceSettingActivity.class);
        intent.putExtra("channel", "site_feedsettings");
        intent.putExtra("tapatalkforum", tapatalkForum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View toolbar;
        // Runs before super.onCreate and setContentView so the refreshed theme is already in place
        // when the layout is inflated.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        toolbar = findViewById(R.id.toolbar);
        super.setToolbar(toolbar);
        channel = this.getIntent().getStringExtra("channel");
        // A switch on a null String throws, hence the mapping to an empty string first.
        switch (channel == null ? "" : channel) {
            case "site_feedsettings":
                fragment = FeedSettingsFragment.newInstance();
                break;
            case "edit_card":
                fragment = DiscussionCardSettingsFragment.newInstance();
                break;
            case "edit_view":
                fragment = EditDiscussionSettingsFragment.newInstance();
                break;
            case "edit_timeformat":
                fragment = TimeFormatSettingsFragment.newInstance();
                break;
            case "unread_handling":
                fragment = UnreadSettingsFragment.newInstance();
                break;
            case "custiomize_invite_message":
                fragment = InviteMessageSettingsFragment.newInstance();
                break;
            case "auto_follow_setting":
                fragment = ChatSettings.getInstance();
                break;
            case "signature_setting":
                // Only this fragment receives the launching intent's extras as its arguments, so
                // it can read whatever the caller put there.
                fragment = new SignatureSettingsFragment2();
                fragment.setArguments(getIntent().getExtras());
                break;
            case "sig_forum_list":
                fragment = new SignatureSettingsFragment();
                break;
            case "push_notification":
                fragment = PushSettingsFragment2.newInstance(this);
                break;
            case "email_notifications":
                fragment = EmailNotificationSettingsFragment.newInstance();
                break;
            case "tapatalk_push_settings":
                fragment = TapatalkPushSettingsFragment.newInstance();
                break;
            case "forum_list_notification":
                fragment = AdvancedNotificationFragment.newInstance();
                break;
            case "advance_notification":
                fragment = AdvanceNotificationFragment.newInstance();
                break;
            case "forum_notification":
                fragment = PushSettingsFragment.newInstance(getIntent().getStringExtra("forum_name"));
                break;
            default:
                fragment = null;
                break;
        }
        Fragment fragment = this.fragment;
        // With no fragment there is nothing to show, so the activity closes without touching the
        // fragment manager.
        if (fragment == null) { finish(); return; }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Adds when the container is empty and replaces when a fragment already sits there, for
        // example one restored by the fragment manager after recreation, so only the new fragment
        // is left in content_frame; its tag is its hash code as text.
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null)
            ft.add(R.id.content_frame, fragment, String.valueOf(fragment.hashCode()));
        else
            ft.replace(R.id.content_frame, fragment, String.valueOf(fragment.hashCode()));
        // Unlike commit, this does not throw if the activity state has already been saved, but the
        // change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Consumes every key; back closes the screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return true;
    }

}
