/*
 * Hosts the search form of one forum. start() puts the forum id and the forum into the intent, and
 * onCreate builds a frame wrapped in the toolbar and adds LoginFormFragment to it with those two
 * values.
 */
package com.syledor.tapatalkpro.forum.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ics.advancesearch.LoginFormFragment;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

/**
 * Search in one forum: the search form (words, topics or posts, and the advanced conditions),
 * whose results open on their own screen.
 */
public class ForumSearchActivity extends BaseActivity {

    public static void start(Activity activity, Integer forumId, TapatalkForum forum) {
        Intent intent = new Intent(activity, ForumSearchActivity.class);
        intent.putExtra("tapatalk_forum_id", forumId);
        intent.putExtra("tapatalkforum", forum);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity.withToolbar(this, content);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.feedsearch_search_hint);
        }
        // The form is added only on a fresh start; after a restore the fragment manager brings it
        // back itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // The id extra is read as Serializable, so a missing extra or a value that is not an
            // Integer is passed on as null.
            Object forumId = getIntent().getSerializableExtra("tapatalk_forum_id");
            getSupportFragmentManager().beginTransaction()
                    .add(content.getId(), LoginFormFragment.newInstance(forumId instanceof Integer ? (Integer) forumId : null,
                            (TapatalkForum) getIntent().getSerializableExtra("tapatalkforum")))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
