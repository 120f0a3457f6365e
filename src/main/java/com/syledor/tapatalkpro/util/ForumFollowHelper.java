/*
 * Follows and unfollows a forum for one activity, keeping local storage, the directory, chat
 * threads, the follow icon and listening screens in step. Each entry point first stores the forum
 * in currentForum and sets isFollowed to the opposite of the stored state, then calls follow() or
 * unfollow(), which read those shared fields, so the fields must be set before either runs. Paths
 * that need confirmation before unfollowing return an Observable whose dialog calls back into this
 * helper, while follow paths emit true at once. Tracking labels must be set through the setters
 * before any follow action.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.braunster.chatsdk.dao.BThread;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.action.ForumFeedAction;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.directory.DirectoryAction;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.directory.search.RecommendDialogAdapter;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;

public final class ForumFollowHelper {
    Activity activity;
    TapatalkForum currentForum;
    ForumLoader followManager;
    FollowButton followButton;
    // true when the forum was not followed yet, so the current action follows it
    boolean isFollowed;
    /**
     * Tracking labels start empty, and trackFollowEvent logs nothing until both source and action
     * are non-empty.
     */
    private String trackerSource = "";
    private String trackerAction = "";
    private String cardType = "";
    private int cardPosition = 0;
    /**
     * Drawables for the not-followed and followed states of followIcon, fixed in the constructor.
     */
    private int followIconRes;
    private int followingIconRes;
    /**
     * When false, follow() skips the recommended subforums dialog; cleared through
     * disableRecommended.
     */
    private boolean showRecommended = true;
    /**
     * Optional icon; follow() and unfollow() skip updating it while it is null.
     */
    private ImageView followIcon;

    public ForumFollowHelper(Activity activity) {
        this.followManager = new ForumLoader();
        this.activity = activity;
        this.followIconRes = R.drawable.search_follow;
        this.followingIconRes = R.drawable.search_following;
    }

    /**
     * Follows currentForum: shows recommended subforums when enabled, saves the forum, follows it
     * through the directory action, shows a toast, then posts list and feed refresh events.
     */
    final void follow() {
        // The dialog appears only when the forum has at least one recommended subforum and
        // showRecommended is true.
        if (this.currentForum.getRecommendSubforums() != null && this.currentForum.getRecommendSubforums().size() > 0 && this.showRecommended) {
            RecommendDialogAdapter adapter = new RecommendDialogAdapter(this.activity, this.currentForum);
            adapter.show();
        }

        UserSession.getInstance();
        if (this.followIcon != null) {
            this.followIcon.setImageResource(this.followingIconRes);
        }

        ForumLoader.saveForum(this.currentForum);
        DirectoryAction action = new DirectoryAction(this.activity);
        action.followForum(this.currentForum);
        StringUtils.showToast(this.activity, this.activity.getResources().getString(R.string.followed));
        // Posts a forum list update with a null list, then a feed refresh, after the forum has
        // been saved.
        EventBusPoster.updateForumList((ArrayList)null);
        EventBusPoster.refreshFeedList();
    }

    /**
     * Broadcasts the forum's new follow state by id; nothing is posted while activity is null.
     */
    void updateFollowState(String forumid, boolean isFollow) {
        if (this.activity != null) {
            EventBusPoster.forumProfileFollowForum(forumid, isFollow);
        }

    }

    /**
     * Undoes a follow of currentForum: removes it from the followed list, clears the feed follow
     * state, deletes its chat thread when one is stored, then posts the same refresh events as
     * follow().
     */
    final void unfollow() {
        if (this.followIcon != null) {
            this.followIcon.setImageResource(this.followIconRes);
        }

        ForumLoader manager = this.followManager;
        Activity activity = this.activity;
        TapatalkForum forum = this.currentForum;
        manager.removeFollowedForum(activity, forum);
        ForumFeedAction feedAction = new ForumFeedAction(this.activity);
        feedAction.updateFollowState(this.currentForum, false, null);
        // Site type 3 skips the chat cleanup; the same value selects the blog label and the menu
        // rebuild elsewhere in this class.
        if (this.currentForum.getSiteType() != 3) {
            // Looks up the stored thread by the id the chat manager derives from the forum id; a
            // null result means there is no thread to remove.
            BThread thread = DaoCore.fetchEntityWithEntityID(BThread.class, ChatManager.getInstance().getForumThreadId(this.currentForum.getId().intValue()));
            if (thread != null) {
                ChatManager.getInstance().removeThread(thread, true);
                // Tells listeners which chatroom entity id was deleted.
                EventBusPoster.deleteChatroom(new String[]{thread.getEntityID()});
            }
        }

        EventBusPoster.updateForumList((ArrayList)null);
        EventBusPoster.refreshFeedList();
    }

    /**
     * Logs only follows: it needs both tracker source and action set and isFollowed true, so calls
     * on an unfollow path record nothing.
     */
    final void trackFollowEvent() {
        if (!StringUtils.isEmpty(this.trackerAction) && !StringUtils.isEmpty(this.trackerSource)) {
            if (this.isFollowed) {
                TapatalkTracker.getInstance().trackEvent(this.trackerSource, this.trackerAction, TapatalkTracker.TrackerType.ALL);
                // Search results get a second event with the card type and, when greater than 0,
                // the card position.
                if ("Search Results View: Follow".equals(this.trackerSource)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("CardType", this.cardType);
                    if (this.cardPosition > 0) {
                        map.put("CardPosition", this.cardPosition);
                    }

                    TapatalkTracker.getInstance().trackEventWithProperties(this.trackerSource, map, TapatalkTracker.TrackerType.ALL);
                }
            }

        }
    }

    /**
     * Stores forum and button as shared state and returns a listener bound to them; the listener
     * reads currentForum, so another entry point called on this helper before the click changes
     * which forum it toggles.
     */
    public final View.OnClickListener getFollowClickListener(TapatalkForum forum, FollowButton followButton) {
        this.currentForum = forum;
        this.followButton = followButton;
        return new ForumFollowClickListener(this, forum, followButton);
    }

    /**
     * Follows at once and emits true; for a followed forum it returns an Observable that shows a
     * confirm dialog on each subscription and emits true if unfollowed or false if cancelled.
     */
    public final Observable<Boolean> followForum(TapatalkForum forum) {
        this.currentForum = forum;
        this.isFollowed = !this.followManager.isFollowing(this.activity, this.currentForum.getId().intValue());
        Observable observable;
        if (this.isFollowed) {
            // Only the follow path tracks here; the unfollow path calls trackFollowEvent from the
            // confirm listener.
            this.trackFollowEvent();
            this.follow();
            observable = Observable.just(true);
        } else {
            observable = Observable.create(new UnfollowConfirmSubscribe(this));
        }

        return observable;
    }

    /**
     * Like followForum, but also updates a menu item's icon and broadcasts the new state after a
     * follow; item may be null.
     */
    public final Observable<Boolean> followForumWithMenu(TapatalkForum forum, MenuItem item) {
        this.currentForum = forum;
        this.isFollowed = !this.followManager.isFollowing(this.activity, this.currentForum.getId().intValue());
        this.trackFollowEvent();
        Observable observable;
        if (this.isFollowed) {
            this.follow();
            // Site type 3 rebuilds the whole options menu instead of changing the item icon.
            if (this.currentForum.getSiteType() == 3) {
                this.activity.invalidateOptionsMenu();
            } else if (item != null) {
                item.setIcon(R.drawable.menu_followed);
            }

            this.updateFollowState(String.valueOf(forum.getId()), this.isFollowed);
            observable = Observable.just(true);
        } else {
            observable = Observable.create(new UnfollowMenuSubscribe(this, forum, item));
        }

        return observable;
    }

    /**
     * With a forum, toggles it directly; without one, fetches forums by url and toggles the first
     * returned. A null forum with an empty url does nothing.
     */
    public final void followForumFromSearch(TapatalkForum forum, String url) {
        if (forum == null) {
            if (!StringUtils.isEmpty(url)) {
                ForumFetcher fetcher = new ForumFetcher(this.activity);
                fetcher.fetchForum(url, new ForumSearchCallback(this));
            }
        } else {
            this.toggleFollow(forum);
        }

    }

    public final void setTrackerSource(String trackerSource) {
        this.trackerSource = trackerSource;
    }

    /**
     * Sets every tracking field at once; cardType may be null, and position is only logged when
     * greater than 0.
     */
    public final void setTrackerInfo(@NonNull String source, String action, @Nullable String cardType, int position) {
        this.trackerSource = source;
        this.trackerAction = action;
        this.cardType = cardType;
        this.cardPosition = position;
    }

    public final void disableRecommended(boolean disable) {
        this.showRecommended = !disable;
    }

    /**
     * Tracks a Blog or Forum event by site type, then follows or unfollows with no confirmation
     * and broadcasts the result; unlike the other paths it tracks unfollows too.
     */
    public final void toggleFollow(TapatalkForum forum) {
        TapatalkTracker tracker;
        String source;
        // Site type 3 is logged as Blog, any other value as Forum.
        if (forum.getSiteType() == 3) {
            tracker = TapatalkTracker.getInstance();
            source = this.trackerSource;
            tracker.trackEvent(source, "Blog", TapatalkTracker.TrackerType.ALL);
        } else {
            tracker = TapatalkTracker.getInstance();
            source = this.trackerSource;
            tracker.trackEvent(source, "Forum", TapatalkTracker.TrackerType.ALL);
        }

        this.currentForum = forum;
        this.isFollowed = !this.followManager.isFollowing(this.activity, this.currentForum.getId().intValue());
        if (this.isFollowed) {
            this.follow();
        } else {
            this.unfollow();
        }

        // After the toggle isFollowed equals the new state: true after follow(), false after
        // unfollow().
        this.updateFollowState(String.valueOf(forum.getId()), this.isFollowed);
    }

    /**
     * Tracks like toggleFollow, then follows at once and emits true, or defers the unfollow to a
     * confirm dialog whose listeners broadcast the change and emit the result.
     */
    public final Observable<Boolean> toggleFollowWithConfirm(TapatalkForum forum) {
        TapatalkTracker tracker;
        String source;
        if (forum.getSiteType() == 3) {
            tracker = TapatalkTracker.getInstance();
            source = this.trackerSource;
            tracker.trackEvent(source, "Blog", TapatalkTracker.TrackerType.ALL);
        } else {
            tracker = TapatalkTracker.getInstance();
            source = this.trackerSource;
            tracker.trackEvent(source, "Forum", TapatalkTracker.TrackerType.ALL);
        }

        this.currentForum = forum;
        this.isFollowed = !this.followManager.isFollowing(this.activity, this.currentForum.getId().intValue());
        Observable observable;
        if (this.isFollowed) {
            this.follow();
            this.updateFollowState(String.valueOf(forum.getId()), true);
            observable = Observable.just(true);
        } else {
            observable = Observable.create(new UnfollowForumSubscribe(this, forum));
        }

        return observable;
    }
}
