/*
 * Builds the greenDAO session that owns one DAO per cached table and routes generic entity
 * operations to them. For each of the eleven DAO classes, the constructor clones the shared config
 * from daoConfigMap, gives the clone its own identity scope of the requested type, creates the DAO
 * around it and registers that DAO under its entity class. The getters hand out the DAOs, and the
 * session's generic operations find the right DAO through these registrations.
 */
package com.syledor.tapatalkpro.cache;

import android.database.sqlite.SQLiteDatabase;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.UserBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public final class CacheDaoSession extends AbstractDaoSession {

    private final DaoConfig messageConfig;
    private final DaoConfig subforumConfig;
    private final DaoConfig subscribeTopicConfig;
    private final DaoConfig messageStatusConfig;
    private final DaoConfig pushNotificationConfig;
    private final DaoConfig pmBoxIdConfig;
    private final DaoConfig followingUserConfig;

    private final MessageDao messageDao;
    private final SubforumDao subforumDao;
    private final SubscribeTopicDao subscribeTopicDao;
    private final MessageStatusDao messageStatusDao;
    private final PushNotificationDao pushNotificationDao;
    private final PmBoxIdDao pmBoxIdDao;
    private final FollowingUserDao followingUserDao;

    /**
     * daoConfigMap must hold a config for every DAO class used below; a missing entry makes get
     * return null and clone throw, so the session cannot be built.
     */
    public CacheDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the shared map entry and from
        // any other session built from the same map.
        messageConfig = daoConfigMap.get(MessageDao.class).clone();
        messageConfig.initIdentityScope(type);

        subforumConfig = daoConfigMap.get(SubforumDao.class).clone();
        subforumConfig.initIdentityScope(type);

        subscribeTopicConfig = daoConfigMap.get(SubscribeTopicDao.class).clone();
        subscribeTopicConfig.initIdentityScope(type);

        messageStatusConfig = daoConfigMap.get(MessageStatusDao.class).clone();
        messageStatusConfig.initIdentityScope(type);

        pushNotificationConfig = daoConfigMap.get(PushNotificationDao.class).clone();
        pushNotificationConfig.initIdentityScope(type);

        pmBoxIdConfig = daoConfigMap.get(PmBoxIdDao.class).clone();
        pmBoxIdConfig.initIdentityScope(type);

        followingUserConfig = daoConfigMap.get(FollowingUserDao.class).clone();
        followingUserConfig.initIdentityScope(type);

        messageDao = new MessageDao(messageConfig, this);
        subforumDao = new SubforumDao(subforumConfig, this);
        subscribeTopicDao = new SubscribeTopicDao(subscribeTopicConfig, this);
        messageStatusDao = new MessageStatusDao(messageStatusConfig, this);
        pushNotificationDao = new PushNotificationDao(pushNotificationConfig, this);
        pmBoxIdDao = new PmBoxIdDao(pmBoxIdConfig, this);
        followingUserDao = new FollowingUserDao(followingUserConfig, this);

        // Entities are registered under their own class names, several of which differ from the
        // DAO names: ConversationCache goes to MessageDao, TopicCache to MessageStatusDao,
        // NoteCache to PmBoxIdDao and UserBean to FollowingUserDao.
        registerDao(ConversationCache.class, messageDao);
        registerDao(Subforum.class, subforumDao);
        registerDao(SubscribedTopicCache.class, subscribeTopicDao);
        registerDao(TopicCache.class, messageStatusDao);
        registerDao(PushNotification.class, pushNotificationDao);
        registerDao(NoteCache.class, pmBoxIdDao);
        registerDao(UserBean.class, followingUserDao);
        // These final fields are declared after the constructor but are still assigned here; each
        // must be set exactly once in the constructor or the class will not compile.
        tkForumConfig = daoConfigMap.get(TkForumDao.class).clone();
        tkForumConfig.initIdentityScope(type);

        forumAccountConfig = daoConfigMap.get(ForumAccountDao.class).clone();
        forumAccountConfig.initIdentityScope(type);

        tkForumAdConfig = daoConfigMap.get(TkForumAdDao.class).clone();
        tkForumAdConfig.initIdentityScope(type);

        tkForumDao = new TkForumDao(tkForumConfig, this);
        forumAccountDao = new ForumAccountDao(forumAccountConfig, this);
        tkForumAdDao = new TkForumAdDao(tkForumAdConfig, this);
        registerDao(TkForum.class, tkForumDao);
        registerDao(ForumAccount.class, forumAccountDao);
        registerDao(TkForumAd.class, tkForumAdDao);

        announcementConfig = daoConfigMap.get(AnnouncementDao.class).clone();
        announcementConfig.initIdentityScope(type);

        announcementDao = new AnnouncementDao(announcementConfig, this);

        registerDao(Announcement.class, announcementDao);

    }
    private final DaoConfig tkForumConfig;
    private final DaoConfig forumAccountConfig;
    private final DaoConfig tkForumAdConfig;
    private final DaoConfig announcementConfig;

    private final TkForumDao tkForumDao;
    private final ForumAccountDao forumAccountDao;
    private final TkForumAdDao tkForumAdDao;
    private final AnnouncementDao announcementDao;


    public final MessageDao getMessageDao() {
        return messageDao;
    }

    public final SubforumDao getSubforumDao() {
        return subforumDao;
    }

    public final SubscribeTopicDao getSubscribeTopicDao() {
        return subscribeTopicDao;
    }

    public final MessageStatusDao getMessageStatusDao() {
        return messageStatusDao;
    }

    public final PushNotificationDao getPushNotificationDao() {
        return pushNotificationDao;
    }

    public final PmBoxIdDao getPmBoxIdDao() {
        return pmBoxIdDao;
    }

    public final TkForumDao getTkForumDao() {
        return tkForumDao;
    }

    public final ForumAccountDao getForumAccountDao() {
        return forumAccountDao;
    }

    public final TkForumAdDao getTkForumAdDao() {
        return tkForumAdDao;
    }

    public final AnnouncementDao getAnnouncementDao() {
        return announcementDao;
    }

    public final FollowingUserDao getFollowingUserDao() {
        return followingUserDao;
    }

    /**
     * Delegates to AbstractDaoSession.update, which picks the DAO registered for the item's class;
     * an item of an unregistered class fails there.
     */
    @Override
    public final <T> void update(T item) {
        super.update(item);
    }

}
