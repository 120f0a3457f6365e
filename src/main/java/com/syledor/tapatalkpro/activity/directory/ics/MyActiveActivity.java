/*
 * Hosts one of three personal pages in a single content frame, chosen by the page extra: history,
 * the photo grid or the attachment list. The static open helpers build intents carrying the extras
 * each page reads. onCreate copies the forum id and user id into the fragment's arguments under
 * the same keys the fragments read.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

/**
 * The user's own activity: "My history" (MyHistoryFragment) or, with extra page "photos", the
 * photos the user posted on a forum (PhotoGridFragment, extras tapatalk_forum_id and userid), or
 * with page "attachments" the other files they attached there (AttachmentListFragment).
 */
public class MyActiveActivity extends BaseActivity {

    /**
     * A value other than photos or attachments, or no value at all, opens the history page.
     */
    public static final String EXTRA_PAGE = "page";
    public static final String PAGE_HISTORY = "history";
    public static final String PAGE_PHOTOS = "photos";
    public static final String PAGE_ATTACHMENTS = "attachments";

    public static void openHistory(Activity activity) {
        activity.startActivity(new Intent(activity, MyActiveActivity.class).putExtra(EXTRA_PAGE, PAGE_HISTORY));
    }

    public static void openPhotos(Activity activity, int forumId, String userId) {
        activity.startActivity(new Intent(activity, MyActiveActivity.class).putExtra(EXTRA_PAGE, PAGE_PHOTOS)
                .putExtra("tapatalk_forum_id", forumId).putExtra("userid", userId));
    }

    public static void openAttachments(Activity activity, int forumId, String userId) {
        activity.startActivity(new Intent(activity, MyActiveActivity.class).putExtra(EXTRA_PAGE, PAGE_ATTACHMENTS)
                .putExtra("tapatalk_forum_id", forumId).putExtra("userid", userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a recreate, the fragment manager restores the page it already had. Adding one
        // again would put a second page in the frame.
        if (savedInstanceState != null) {
            return;
        }
        Fragment page;
        if (PAGE_ATTACHMENTS.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            Bundle args = new Bundle();
            // A missing forum id becomes 0, and the page then sends it as fid=0.
            args.putInt("tapatalk_forum_id", getIntent().getIntExtra("tapatalk_forum_id", 0));
            args.putString("userid", getIntent().getStringExtra("userid"));
            page = new AttachmentListFragment();
            page.setArguments(args);
        } else if (PAGE_PHOTOS.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            // Named by class so the history page does not wait on the photo grid to compile.
            Bundle args = new Bundle();
            args.putInt("tapatalk_forum_id", getIntent().getIntExtra("tapatalk_forum_id", 0));
            args.putString("userid", getIntent().getStringExtra("userid"));
            page = Fragment.instantiate(this, "com.syledor.tapatalkpro.activity.directory.ics.PhotoGridFragment", args);
        } else {
            page = MyHistoryFragment.newInstance();
            page.setHasOptionsMenu(true); // its Clear item
        }
        // replace rather than add, so the frame holds only this page.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
