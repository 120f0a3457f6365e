/*
 * Shows one subforum screen. It gets the Subforum from the intent, either serialized or looked up
 * in SubforumCache2 by id, and finishes when neither works. If the forum session is already
 * loaded, or no current forum is known, the SubforumFragment is added at once. Otherwise the forum
 * status is loaded first and the fragment is added on the main thread once that succeeds.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * One subforum: its child subforums and its topics (SubforumFragment). Extras: subforum
 * (Subforum) or subforum_id, tapatalkforum, tapatalk_forum_id.
 */
public class SubForumActivity extends BaseForumActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views are created with it.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Without an action bar, the layout's toolbar becomes one; with one, the layout's toolbar
        // is hidden so that two bars don't show.
        if (getSupportActionBar() == null) {
            setToolbar((Toolbar) findViewById(R.id.toolbar));
        } else if (findViewById(R.id.toolbar) != null) {
            findViewById(R.id.toolbar).setVisibility(android.view.View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Subforum subforum = (Subforum) getIntent().getSerializableExtra("subforum");
        // The cache lookup needs both a subforum_id extra and a current forum, because the cache
        // is keyed by forum id.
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
        // After recreation the fragment manager restores the existing fragment, so adding another
        // one would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        if (getForumStatus() != null || getCurrentForum() == null) {
            showSubforum(subforum);
            return;
        }
        // opened from outside the forum home (a link, a search, a shortcut): log in first
        final Subforum shown = subforum;
        loadForumStatus(getCurrentForum()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ForumStatus>() {
            @Override
            public void call(ForumStatus forumStatus) {
                // The status can arrive after the user has left, and then no fragment is added.
                if (!isFinishing()) {
                    showSubforum(shown);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // If the forum can't be loaded, the screen closes with an error toast.
                Toast.makeText(SubForumActivity.this, R.string.forum_error_msg, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void showSubforum(Subforum subforum) {
        SubforumFragment fragment = SubforumFragment.newInstance(subforum, getCurrentForum());
        // commitAllowingStateLoss lets the asynchronous path add the fragment even after the
        // activity state was saved.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "subforum").commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, returning to whatever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
