package com.syledor.tapatalkpro.forum.session;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * Knows which forum the app is logged in to right now: the last forum a login or sign-out went
 * through. Before any, the current forum has an empty id.
 */
public final class ForumSessionManager {

    /** The forum of the current session. */
    public static final class ForumSession {
        private final ForumStatus forumStatus;

        ForumSession(ForumStatus forumStatus) {
            this.forumStatus = forumStatus;
        }

        public String getId() {
            return forumStatus == null || forumStatus.getId() == null ? "" : String.valueOf(forumStatus.getId());
        }

        public ForumStatus getForumStatus() {
            return forumStatus;
        }
    }

    private static final ForumSessionManager INSTANCE = new ForumSessionManager();
    private ForumSession current = new ForumSession(null);

    private ForumSessionManager() {
    }

    public static ForumSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized ForumSession getCurrentForum() {
        return current;
    }

    public synchronized void setCurrentForum(ForumStatus forumStatus) {
        current = new ForumSession(forumStatus);
    }
}
