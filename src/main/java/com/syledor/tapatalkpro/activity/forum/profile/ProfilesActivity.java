package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.avatar.AvatarSourceDialog;
import com.syledor.tools.base.BaseActivity;

/**
 * Hosts a forum member's profile (ProfileFragment). The intent's extras (tapatalk_forum_id,
 * userid, iconusername, usericon, forum, need_get_config, …) become the fragment's arguments.
 * forumStatus is the forum's session when the user is in that forum; the fragment fetches the
 * forum and its config otherwise.
 */
public class ProfilesActivity extends BaseActivity {

    /** Argument holding the key of the screen the profile was opened from. */
    public static final String EXTRA_KEY = "profile_extra_key";

    public ForumStatus forumStatus;
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        int forumId = extras.getInt("tapatalk_forum_id", 0);
        if (forumId != 0) {
            forumStatus = ForumStatusCache.getInstance().getStatus(forumId);
        }
        if (!(extras.get("need_get_config") instanceof Boolean)) {
            extras.putBoolean("need_get_config", false);
        }

        FrameLayout root = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        withToolbar(this, root);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    /**
     * The screen's content below a toolbar that serves as its action bar (the app's theme has
     * none); the profile, people and ban screens use it.
     */
    public static View withToolbar(BaseActivity activity, View content) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setBackgroundResource(R.color.accent);
        toolbar.setTitleTextColor(Color.WHITE);
        page.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        page.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        activity.setContentView(page);
        activity.setToolbar(toolbar);
        return page;
    }

    /** Shows the busy sign while the forum, its config or the profile loads. */
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Answers to requests the profile started through this activity (the avatar sources, the ban
     * screen, the follow lists) go on to the profile; those a fragment started itself are routed
     * by the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) != 0) {
            return;
        }
        if (requestCode == AvatarSourceDialog.REQUEST_GALLERY && resultCode == RESULT_OK) {
            AvatarSourceDialog.addImageExtra(this, data);
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
