package com.syledor.tapatalkpro.cache;

import android.content.Context;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database (greenDAO, file "cache.db"): one CacheDaoSession shared by the whole
 * app, with the lookups the screens make on it.
 */
public final class SubforumCache2 {

    static final String DB_NAME = "cache.db";

    private static SubforumCache2 instance;

    private final Context app;
    private final CacheDaoSession session;

    private SubforumCache2(Context context) {
        app = context;
        CacheDaoMaster.OpenHelper helper = new CacheDaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
        session = new CacheDaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static synchronized SubforumCache2 getInstance() {
        TapatalkApp current = TapatalkApp.getInstance();
        if (instance == null || (current != null && instance.app != current)) {
            // One database per application instance (tests start a new one each time).
            instance = new SubforumCache2(current);
        }
        return instance;
    }

    /**
     * The shared session, for the stores kept outside this package (the followed forums).
     */
    public static CacheDaoSession getDaoSession() {
        return getInstance().session;
    }

    // ---- DAOs

    /**
     * PM box ids per forum.
     */
    public static PmBoxIdDao getNoteCache() {
        return getInstance().session.getPmBoxIdDao();
    }

    /**
     * Conversation and private message rows.
     */
    public static MessageDao getConversationDao() {
        return getInstance().session.getMessageDao();
    }

    public static PushNotificationDao getPushNotificationDao() {
        return getInstance().session.getPushNotificationDao();
    }

    public void delete(PushNotification notification) {
        if (notification != null && notification.getId() != null) {
            session.getPushNotificationDao().deleteByKey(notification.getId());
        }
    }

    // ---- subscribed topics

    /**
     * The subscription row of a topic, or null when the topic is not subscribed.
     */
    public SubscribedTopicCache getSubscribedTopic(String forumId, String topicId) {
        List<SubscribedTopicCache> rows = session.getSubscribeTopicDao().queryBuilder()
                .where(SubscribeTopicDao.Properties.ForumId.eq(forumId), SubscribeTopicDao.Properties.TopicId.eq(topicId),
                        SubscribeTopicDao.Properties.Removed.eq(false))
                .limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * True when the user unsubscribed the topic: its row is kept marked removed, so it is not
     * subscribed again on its own.
     */
    public boolean isTopicIgnored(String forumId, String topicId) {
        return session.getSubscribeTopicDao().queryBuilder()
                .where(SubscribeTopicDao.Properties.ForumId.eq(forumId), SubscribeTopicDao.Properties.TopicId.eq(topicId),
                        SubscribeTopicDao.Properties.Removed.eq(true))
                .count() > 0;
    }

    // ---- sub-forums

    /**
     * The stored sub-forums of a forum in name order, or null when none are stored yet.
     */
    public ArrayList<Subforum> getSubforums(String forumId) {
        List<Subforum> rows = session.getSubforumDao().queryBuilder()
                .where(SubforumDao.Properties.ForumId.eq(forumId))
                .orderAsc(SubforumDao.Properties.Name).list();
        ArrayList<Subforum> result = new ArrayList<Subforum>();
        for (Subforum subforum : rows) {
            if (subforum != null) {
                result.add(subforum);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * The stored sub-forums of a forum whose name contains key (any case).
     */
    public ArrayList<Subforum> searchSubforums(String forumId, String key) {
        List<Subforum> rows = session.getSubforumDao().queryBuilder()
                .where(SubforumDao.Properties.ForumId.eq(forumId), SubforumDao.Properties.Name.like("%" + key.trim() + "%"))
                .orderAsc(SubforumDao.Properties.Name).list();
        ArrayList<Subforum> result = new ArrayList<Subforum>();
        for (Subforum subforum : rows) {
            if (subforum != null) {
                result.add(subforum);
            }
        }
        return result;
    }

    public Subforum getSubforum(String forumId, String subforumId) {
        return session.getSubforumDao().load(SubforumDao.keyOf(forumId, subforumId));
    }

    public void removeSubforums(String forumId) {
        SubforumDao dao = session.getSubforumDao();
        ArrayList<String> keys = new ArrayList<String>();
        for (Subforum subforum : dao.queryBuilder().where(SubforumDao.Properties.ForumId.eq(forumId)).list()) {
            if (subforum != null) {
                keys.add(dao.getKey(subforum));
            }
        }
        // Deleting by key also drops the rows from the session's identity scope.
        dao.deleteByKeyInTx(keys);
        dao.queryBuilder().where(SubforumDao.Properties.ForumId.eq(forumId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // ---- followed users

    /**
     * True when the user is among the followed users: by account id when it has one, else by
     * forum id and forum user id.
     */
    public boolean isFollowing(UserBean user) {
        if (user == null) {
            return false;
        }
        if (user.getAuid() > 0) {
            return session.getFollowingUserDao().queryBuilder()
                    .where(FollowingUserDao.Properties.Auid.eq(user.getAuid())).count() > 0;
        }
        return session.getFollowingUserDao().queryBuilder()
                .where(FollowingUserDao.Properties.Fid.eq(user.getFid()), FollowingUserDao.Properties.Fuid.eq(user.getFuid()))
                .count() > 0;
    }
}
