package com.syledor.tapatalkpro.forum;

import android.content.Intent;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tools.base.BaseActivity;

import rx.Observable;
import rx.functions.Action1;

/**
 * A screen that works inside one forum. The forum comes with the starting intent, as the
 * TapatalkForum extra "tapatalkforum" or only as its id in "tapatalk_forum_id"; the forum's session
 * (its ForumStatus) comes from the process-wide ForumStatusCache, logging in when there is none.
 */
public class BaseForumActivity extends BaseActivity {

    private TapatalkForum forum;
    private ForumStatus forumStatus;

    /**
     * The forum this screen belongs to: the one passed in the intent, or the forum of the cached
     * session for the intent's forum id. Null when neither is there.
     */
    public TapatalkForum getCurrentForum() {
        if (forum == null) {
            Intent intent = getIntent();
            if (intent != null && intent.getSerializableExtra("tapatalkforum") instanceof TapatalkForum) {
                forum = (TapatalkForum) intent.getSerializableExtra("tapatalkforum");
            } else {
                ForumStatus status = getForumStatus();
                if (status != null) {
                    forum = status.tapatalkForum;
                }
            }
        }
        return forum;
    }

    /**
     * The forum session of this screen: the one last loaded through loadForumStatus or
     * checkLoginExpire, else the cached session of the intent's forum. Null until the forum was
     * logged in to.
     */
    public ForumStatus getForumStatus() {
        if (forumStatus != null) {
            return forumStatus;
        }
        int forumId = forumIdFromIntent();
        return forumId == 0 ? null : ForumStatusCache.getInstance().getStatus(forumId);
    }

    private int forumIdFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return 0;
        }
        if (intent.hasExtra("tapatalk_forum_id")) {
            return intent.getIntExtra("tapatalk_forum_id", 0);
        }
        if (forum != null && forum.getId() != null) {
            return forum.getId();
        }
        Object extra = intent.getSerializableExtra("tapatalkforum");
        if (extra instanceof TapatalkForum && ((TapatalkForum) extra).getId() != null) {
            return ((TapatalkForum) extra).getId();
        }
        return 0;
    }

    /**
     * Emits the session of the forum: the cached one at once, else the one a fresh login yields.
     * The emitted session becomes this screen's forum status. Login errors reach the subscriber.
     */
    public Observable<ForumStatus> loadForumStatus(TapatalkForum forum) {
        if (forum != null) {
            this.forum = forum;
        }
        return ForumStatusCache.getInstance().loadStatus(this, forum).doOnNext(new KeepStatus());
    }

    /**
     * Logs in to the forum again for a session whose login has expired, and emits the renewed
     * session, which replaces the cached one and becomes this screen's forum status.
     */
    public Observable<ForumStatus> checkLoginExpire(ForumStatus status) {
        return ForumStatusCache.getInstance().refreshStatus(this, status).doOnNext(new KeepStatus());
    }

    private final class KeepStatus implements Action1<ForumStatus> {
        @Override
        public void call(ForumStatus status) {
            if (status != null) {
                forumStatus = status;
                if (status.tapatalkForum != null) {
                    forum = status.tapatalkForum;
                }
            }
        }
    }
}
