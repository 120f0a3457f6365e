/*
 * Builds the per-topic action dialog for one forum. buildDialog gathers two parallel lists, one of
 * labels and one of action codes, and picks which actions appear from the forum's login state and
 * the topic's flags. The code of the row the user taps goes to a new TopicActionHandler, together
 * with the topic and the image callback. The dialog is only created here; the caller shows it.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.TopicActionHandler;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageCallback;

import java.util.ArrayList;

/**
 * The "more" menu of a topic card: mark read, subscribe / unsubscribe, share. Each choice runs
 * through TopicActionHandler (codes 3 mark read, 4 subscribe toggle, 6 share).
 */
public class ForumListDialog {
    private final Activity activity;
    private final ForumStatus forumStatus;

    public ForumListDialog(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public AlertDialog configure(Activity activity, ImageCallback callback, Topic topic) {
        // Builds with no list type and as an ordinary, non-subforum card.
        return buildDialog(callback, topic, null, false);
    }

    /** type: the card's list (home tab or default); subforum cards offer the same actions. */
    public AlertDialog buildDialog(final ImageCallback callback, final Topic topic, String type, boolean isSubforumCard) {
        // labels and codes stay index-aligned, so the row index `which` picks the matching code;
        // e.g. a logged-in user on a topic without new posts gets [subscribe, share] with codes
        // [4, 6], and tapping row 1 runs code 6.
        final ArrayList<String> labels = new ArrayList<String>();
        final ArrayList<Integer> codes = new ArrayList<Integer>();
        // Mark read and subscribe need a logged-in session; a guest or a null status sees share
        // only.
        if (forumStatus != null && forumStatus.isLogin()) {
            if (topic.getNewPost()) {
                labels.add(activity.getString(R.string.threads_mark_read));
                codes.add(3);
            }
            labels.add(activity.getString(topic.isSubscribe() ? R.string.threads_unsubscribe : R.string.threads_subscribe));
            codes.add(4);
        }
        labels.add(activity.getString(R.string.threads_share));
        codes.add(6);
        return new AlertDialog.Builder(activity)
                .setTitle(topic.getTitle())
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new TopicActionHandler(activity, forumStatus, topic, callback).onClick(codes.get(which));
                    }
                })
                .create();
    }
}
