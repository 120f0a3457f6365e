/*
 * Builds and shows the options dialog of one feed topic card. showDialog fills two parallel lists,
 * action codes and their labels, so the index the dialog reports maps back to an action. Share is
 * always offered; the second entry appears only on a forum feed with a known forum. Share starts a
 * text chooser and finishes the callback at once. The other entry hands the forum to
 * ForumFollowHelper and reports through the callback when its observable emits or fails.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.ForumFollowHelper;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageCallback;

import java.util.ArrayList;

/**
 * The "more" dialog of a feed card (a topic from a followed forum): share the topic, and on a
 * forum's own feed unfollow that forum (after the helper's confirmation). The callback hears when
 * the dialog's action is done.
 */
public class FeedDialogLauncher {
    /**
     * Action codes stored in the actions list; only their equality matters.
     */
    private static final int SHARE = 0;
    private static final int UNFOLLOW = 1;

    private final Activity activity;

    public FeedDialogLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * topic must be non-null; callback may be null, in which case nothing is reported.
     */
    public final void showDialog(final Topic topic, final ImageCallback callback, boolean forumFeed) {
        final TapatalkForum forum = topic.getTapatalkForum();
        // actions and labels are filled in step, so the tapped index picks the same entry in both;
        // on a non-forum feed only index 0, SHARE, exists.
        final ArrayList<Integer> actions = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        actions.add(SHARE);
        labels.add(activity.getString(R.string.share));
        // Without a forum the second entry is left out, even on a forum feed.
        if (forumFeed && forum != null) {
            actions.add(UNFOLLOW);
            labels.add(activity.getString(R.string.feedcard_dialog_unfollow));
        }
        new AlertDialog.Builder(activity)
                .setTitle(topic.getTitle())
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // actions.get returns an Integer; comparing it with the int constant
                        // unboxes it, so this compares values.
                        if (actions.get(which) == SHARE) {
                            share(topic, forum);
                            if (callback != null) {
                                callback.onFinish();
                            }
                        } else {
                            // Completion alone reports nothing; an error finishes the callback
                            // without a result.
                            new ForumFollowHelper(activity).followForum(forum).subscribe(new rx.Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (callback != null) {
                                        callback.onFinish();
                                    }
                                }

                                @Override
                                public void onNext(Boolean done) {
                                    // A true value passes the topic to onResult before onFinish;
                                    // false only finishes.
                                    if (callback != null) {
                                        if (done) {
                                            callback.onResult(topic);
                                        }
                                        callback.onFinish();
                                    }
                                }
                            });
                        }
                    }
                })
                .show();
    }

    /** The topic's title and its forum's address. */
    private void share(Topic topic, TapatalkForum forum) {
        // A topic without a forum shares its title followed by an empty link line.
        String link = forum == null ? "" : forum.getUrl();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, topic.getTitle());
        // For example, title T and forum address A give the text T, CRLF, A.
        send.putExtra(Intent.EXTRA_TEXT, topic.getTitle() + "\r\n" + link);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }
}
