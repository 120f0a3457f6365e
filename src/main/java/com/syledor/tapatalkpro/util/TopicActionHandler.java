/*
 * Carries out the actions offered for one topic, chosen by the integer passed to onClick. The
 * topic, activity and progress dialog are package-visible shared state that the callback classes
 * in this package read to finish asynchronous paths. For user feed topics the forum is first
 * fetched or logged in, and only then is the reply screen opened or the topic shared. Paths that
 * show the progress dialog leave its dismissal to a later callback or to shareTopic. Results go
 * back to the caller through ImageCallback, as onResult or onFinish depending on the action.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.action.forum.ForumVisitTask;
import com.syledor.tapatalkpro.action.topic.SubscribeTopicTask;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListDialog;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListManager;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.link.LinkBuilder;
import com.syledor.tapatalkpro.settings.UnreadSettingsFragment;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageCallback;

public final class TopicActionHandler {
    Topic topic;
    public TapatalkForum tapatalkForum;
    /**
     * Replaced by each showProgress call; callbacks dismiss whichever dialog is stored here at the
     * time.
     */
    ProgressDialog progressDialog;
    Activity activity;
    private ForumStatus forumStatus;
    private ImageCallback callback;
    private UserSession accountManager;
    /**
     * Set to "Signed" or "Guest" from the login state, and only when a forum status is given.
     */
    private String userStatusLabel = "";
    private ForumListManager forumListManager;

    public TopicActionHandler(Activity act, ForumStatus fs, Topic top, ImageCallback imageCallback) {
        activity = act;
        forumStatus = fs;
        topic = top;
        callback = imageCallback;
        accountManager = UserSession.getInstance();
        // Without a forum status, forumListManager and tapatalkForum stay null and the label stays
        // empty; cases 3, 4 and 5 of onClick then do nothing.
        if (forumStatus != null) {
            forumListManager = new ForumListManager(fs, activity);
            tapatalkForum = forumStatus.tapatalkForum;
            userStatusLabel = fs.isLogin()?"Signed":"Guest";
        }
    }

    /**
     * Creates a new spinner dialog with the loading text on each call and keeps it in
     * progressDialog for the callbacks to close.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getResources().getString(R.string.loading));
        progressDialog.show();
    }


    /**
     * Logs in to the given forum; on success ForumStatusCallback shares the topic with the
     * resulting forum status. A null forum starts nothing.
     */
    final void openForum(final TapatalkForum actionForum) {
        if (null != actionForum) {
            ForumLoginTask forumLoginTask = new ForumLoginTask(activity, actionForum);
            forumLoginTask.login(true, new ForumStatusCallback(this));
        }
    }

    /**
     * Fills a feed item for the topic with the given forum id and action type (callers pass 0 for
     * removing a like, 1 for a like and 2 for a dislike), then calls StringUtils.notifyFeedAction.
     */
    private void sendThumbAction(String tapatalkForumId, int type) {
        String authorId = topic.getAuthorId();
        // The author id is used unless it is empty, in which case the last poster's id is taken.
        String userId = StringUtils.isEmpty(topic.getAuthorId()) ? topic.getLastPosterId() : authorId;
        FeedItem feedItem = new FeedItem();
        feedItem.setTitle(topic.getTitle());
        feedItem.setContent(topic.getShortContent());
        feedItem.setTapatalkForumId(tapatalkForumId);
        feedItem.setUserId(userId);
        feedItem.setTopicId(topic.getId());
        feedItem.setPostId(topic.getPostId());
        // Feed type "tag" is kept; any other feed type, including null, becomes "topic".
        if ("tag".equals(topic.getFeedType())) {
            feedItem.setType("tag");
        } else {
            feedItem.setType("topic");
        }
        feedItem.setActionType(type);
        StringUtils.notifyFeedAction();
    }

    /**
     * Runs the subscribe task for the topic id with 10 as its second argument; CreateTopicCallback
     * then opens the reply screen or shows the error, closing the progress dialog either way.
     */
    final void subscribeTopic(final ForumStatus fs) {
        SubscribeTopicTask task = new SubscribeTopicTask(fs, activity);
        CreateTopicCallback callback = new CreateTopicCallback(this, fs);
        task.execute(topic.getId(), 10, callback);
    }


    /**
     * Records a visit to the target forum, then opens the system chooser with the topic link and
     * the title on a new line as text, and the title as subject. It dismisses progressDialog at
     * the end, so a dialog has to exist; the calls from onClick and ForumStatusCallback show one
     * first.
     */
    public final void shareTopic(ForumStatus targetForum) {
        new ForumVisitTask(activity).execute(targetForum);
        String shareText = LinkBuilder.buildTopicLink(targetForum, topic.getId(),
                topic.getTitle(), topic.getForumId(), topic.isAnn());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, shareText + "\r\n" + topic.getTitle());
        intent.putExtra(Intent.EXTRA_SUBJECT, topic.getTitle());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        progressDialog.dismiss();
    }

    /**
     * A type outside 1 to 7 matches no case and does nothing.
     */
    public final void onClick(int type) {
        switch (type) {
            case 1: //reply
                if (topic.isUserFeedTopic()) {
                    TapatalkTracker.getInstance();
                    TapatalkTracker.trackEvent("Reply", TapatalkTracker.TrackerType.ALL);
                }
                // For a user feed topic the forum has to be logged in first. A forum on the topic
                // is logged in directly, and SubscribeCallback then subscribes. A forum id alone
                // leads to a fetch whose first result goes to openForum. With neither, the dialog
                // is closed again.
                if (topic != null && topic.isUserFeedTopic()) {
                    showProgress();
                    if (topic.getTapatalkForum() != null) {
                        TapatalkForum forum = topic.getTapatalkForum();
                        if (forum != null) {
                            ForumLoginTask task = new ForumLoginTask(activity, forum);
                            SubscribeCallback callback = new SubscribeCallback(this);
                            task.login(true, callback);
                        }
                    } else if (!StringUtils.isEmpty(topic.getTapatalkForumId())) {
                        ForumFetcher fetcher = new ForumFetcher(activity);
                        SearchForumCallback callback = new SearchForumCallback(this);
                        fetcher.fetchForum(topic.getTapatalkForumId(), callback);
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    // For other topics a reply starts only when the handler's forum status is
                    // logged in; otherwise no dialog is shown and nothing happens.
                    if(forumStatus != null && forumStatus.isLogin()) {
                        showProgress();
                        subscribeTopic(forumStatus);
                    }
                }
                break;
            case 2: //thumbUp
                String tapatalkForumId;
                // Feed topics carry their own forum id. Otherwise the id of the handler's forum is
                // used as a string, and without a forum status the like is dropped before the
                // count changes.
                if (topic.isFeedTopic()) {
                    tapatalkForumId = topic.getTapatalkForumId();
                } else if (forumStatus != null) {
                    tapatalkForumId = "" + forumStatus.tapatalkForum.getId();
                } else {
                    break;
                }
                // The like is toggled locally before being reported: with a count of 5 and the
                // topic already liked, the count becomes 4 and the thumb type 0; if not liked, it
                // becomes 6 and the type 1.
                if (topic.isThumbUp()) {
                    if (topic.isUserFeedTopic()) {
                        TapatalkTracker.getInstance();
                        TapatalkTracker.trackEvent("Unlike", TapatalkTracker.TrackerType.ALL);
                    }
                    topic.setThumbCount(topic.getThumbCount() - 1);
                    topic.setThumbType(0);
                    sendThumbAction(tapatalkForumId, 0);
                } else {
                    if (topic.isUserFeedTopic()) {
                        TapatalkTracker.getInstance();
                        TapatalkTracker.trackEvent("Like", TapatalkTracker.TrackerType.ALL);
                    }
                    topic.setThumbCount(topic.getThumbCount() + 1);
                    topic.setThumbType(1);
                    sendThumbAction(tapatalkForumId, 1);
                }
                if (callback != null)
                    callback.onFinish();
                break;
            case 3: //mark read
                if (forumStatus != null) {
                    // The topic is marked read in the forum status and on the topic itself before
                    // forumListManager is called.
                    forumStatus.addReadTopicMark(topic.getId());
                    topic.setNewPost(false);
                    // When the forum marks whole topics read, only the topic id is passed;
                    // otherwise the reply count goes along too.
                    if (forumStatus.isMarkTopicRead()) {
                        forumListManager.markRead(topic.getId());
                    } else {
                        forumListManager.markReadWithReplyCount(topic.getId(), topic.getReplyCount());
                    }
                    if (null != callback) {
                        // onResult is used only in the unread tab when read topics are set to be
                        // removed there, or in the subscribed tab when that forum shows unread
                        // topics only; every other case gets onFinish.
                        if (topic.isHomeUnreadTab()) {
                            if (UnreadSettingsFragment.isRemoveReadInUnreadTab(activity))
                                callback.onResult(topic);
                            else
                                callback.onFinish();
                        } else if (topic.isHomeSubscribeTab()) {
                            if (AppPrefs.isShowUnreadOnlySubscribed(activity,
                                    forumStatus.getForumId()))
                                callback.onResult(topic);
                            else
                                callback.onFinish();
                        } else {
                            callback.onFinish();
                        }
                    }
                }
                break;
            case 4: //subscribe topic
                // The tracker event tells forum-feed topics apart from other topics before the
                // toggle.
                if (forumListManager != null) {
                        if(topic.isForumFeedTopic()){
                            TapatalkTracker.getInstance();
                            TapatalkTracker.trackEvent("ForumHome", "Topic",
                                    TapatalkTracker.TrackerType.ALL);
                        }else{
                            TapatalkTracker.getInstance();
                            TapatalkTracker.trackEvent("SubForum", "Topic",
                                    TapatalkTracker.TrackerType.ALL);
                        }
                    // A subscribed topic is unsubscribed and reported through onResult. An
                    // unsubscribed one is subscribed, reported through onFinish, and a
                    // subscribe_topic event is posted.
                    if (topic.isSubscribe()) {
                        forumListManager.unsubscribe(topic);

                        if (callback != null)
                            callback.onResult(topic);

                    } else {
                        if (topic.isSubscribe()) {
                            forumListManager.unsubscribe(topic);
                        } else {
                            forumListManager.subscribe(topic);
                        }
                        if (callback != null)
                            callback.onFinish();
                        EventBusPoster.subscribeTopicEvent();
                    }
                }
                break;
            case 5:
                // Opens the forum list dialog, configured with the caller's callback and the
                // topic; this needs a forum status.
                if (forumStatus != null) {
                    ForumListDialog forumListDialog = new ForumListDialog(
                            activity, forumStatus);
                    forumListDialog.configure(activity, callback, topic)
                            .show();
                }
                break;
            case 6: //share
                // The dialog is shown before branching. shareTopic or ForumStatusCallback's
                // failure path dismisses it, and the branch without any forum dismisses it
                // directly.
                showProgress();
                // A user feed topic opens its own forum, or fetches it by id and opens the first
                // result. Any other topic is shared at once with the handler's forum status.
                if (topic != null && topic.isUserFeedTopic()) {
                    if (topic.getTapatalkForum() != null) {
                        openForum(topic.getTapatalkForum());
                    } else if (!StringUtils.isEmpty(topic.getTapatalkForumId())) {
                        ForumFetcher fetcher = new ForumFetcher(activity);
                        ForumListCallback callback = new ForumListCallback(this);
                        fetcher.fetchForum(topic.getTapatalkForumId(), callback);
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    shareTopic(forumStatus);
                }
                break;
            case 7: //thumbsdown
                if (topic.isUserFeedTopic()) {
                    TapatalkTracker.getInstance();
                    TapatalkTracker.trackEvent("Dislike", TapatalkTracker.TrackerType.ALL);
                }
                // Only feed topics send a dislike, with the topic's own forum id and type 2, and
                // report through onResult. The tracker event above fires for any user feed topic.
                if (topic.isFeedTopic()) {
                    String tapatalkForumId1 = "";
                    if (topic.isFeedTopic()) {
                        tapatalkForumId1 = topic.getTapatalkForumId();
                    } else {
                        if (forumStatus != null) {
                            tapatalkForumId1 = "" + forumStatus.tapatalkForum.getId();
                        }
                    }
                    sendThumbAction(tapatalkForumId1, 2);
                    if (callback != null)
                        callback.onResult(topic);
                }
                break;
        }
    }
}
