package com.syledor.tapatalkpro.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.home.ForumNotifyFragment;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * A page of one forum opened from its menu, on its own screen ("tapatalk_forum_id",
 * "tapatalkforum" and "page_type"): 13 is the forum's notifications. The forum must be open (its
 * status cached); otherwise, or for an unknown page, the screen closes.
 */
public class ForumMenuActivity extends BaseForumActivity {

    public static final int PAGE_NOTIFICATIONS = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ForumStatus forumStatus = getForumStatus();
        int pageType = getIntent().getIntExtra("page_type", 0);
        if (forumStatus == null || pageType != PAGE_NOTIFICATIONS) {
            finish();
            return;
        }
        setTitle(forumStatus.tapatalkForum.getName());
        if (savedInstanceState == null) {
            Fragment page = ForumNotifyFragment.newInstance(1094, forumStatus);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, page).commitAllowingStateLoss();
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
