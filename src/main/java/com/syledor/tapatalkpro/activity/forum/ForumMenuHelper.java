/*
 * Builds and shows the forum menu dialog for one forum, titled with the forum's name. A signed-out
 * user gets only the search item; a signed-in user also gets notifications and mark-read. Each
 * choice either starts a screen or posts the mark-read event, and nothing is kept between calls.
 */
package com.syledor.tapatalkpro.activity.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The forum menu of the forum home's drawer: search the forum, its notifications (signed in) and
 * mark the whole forum read (signed in; the home screen asks to confirm).
 */
public final class ForumMenuHelper {

    private ForumMenuHelper() {
    }

    public static void open(final Activity activity, final ForumStatus forumStatus) {
        // Nothing is shown for a missing or finishing activity or a forum without its
        // tapatalkForum, since the title and the extras below read it.
        if (activity == null || activity.isFinishing() || forumStatus == null || forumStatus.tapatalkForum == null) {
            return;
        }
        final boolean signedIn = forumStatus.isLogin();
        String[] items = signedIn
                ? new String[]{activity.getString(R.string.forum_menu_search), activity.getString(R.string.forum_menu_notifications),
                        activity.getString(R.string.forum_menu_mark_read)}
                : new String[]{activity.getString(R.string.forum_menu_search)};
        new AlertDialog.Builder(activity).setTitle(forumStatus.tapatalkForum.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position follows the order of the items array, so signed out only
                        // position 0 can arrive.
                        if (which == 0) {
                            ForumSearchActivity.start(activity, forumStatus.getId(), forumStatus.tapatalkForum);
                        } else if (which == 1) {
                            // These are the extras ForumMenuActivity reads; any page_type other
                            // than PAGE_NOTIFICATIONS makes that screen close itself.
                            Intent intent = new Intent(activity, ForumMenuActivity.class);
                            intent.putExtra("page_type", ForumMenuActivity.PAGE_NOTIFICATIONS);
                            intent.putExtra("tapatalk_forum_id", forumStatus.getId());
                            intent.putExtra("tapatalkforum", forumStatus.tapatalkForum);
                            activity.startActivity(intent);
                        } else {
                            // Any other position is mark-read, reachable only when signed in; it
                            // is only posted as an event here.
                            EventBusPoster.homeMarkAsRead();
                        }
                    }
                }).show();
    }
}
