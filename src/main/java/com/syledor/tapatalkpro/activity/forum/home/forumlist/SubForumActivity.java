package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * One subforum: its child subforums and its topics (SubforumFragment). Extras: subforum
 * (Subforum) or subforum_id, tapatalkforum, tapatalk_forum_id.
 */
public class SubForumActivity extends BaseForumActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (getSupportActionBar() == null) {
            setToolbar((Toolbar) findViewById(R.id.toolbar));
        } else if (findViewById(R.id.toolbar) != null) {
            findViewById(R.id.toolbar).setVisibility(android.view.View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Subforum subforum = (Subforum) getIntent().getSerializableExtra("subforum");
        if (subforum == null && getIntent().getStringExtra("subforum_id") != null && getCurrentForum() != null) {
            subforum = SubforumCache2.getInstance().getSubforum(String.valueOf(getCurrentForum().getId()), getIntent().getStringExtra("subforum_id"));
        }
        if (subforum == null) {
            finish();
            return;
        }
        setTitle(subforum.getName());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(subforum.getName());
        }
        if (savedInstanceState == null) {
            SubforumFragment fragment = SubforumFragment.newInstance(subforum, getCurrentForum());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "subforum").commit();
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
