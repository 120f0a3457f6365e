/*
 * Reads and writes subscribed-topic rows through a greenDAO DAO, where a row counts as active
 * while its removed flag is false. subscribe and unsubscribe both start from findTopic, which sees
 * only active rows, so a topic unsubscribed earlier gets a new row when subscribed again while the
 * removed row stays. isRemoved therefore checks all rows for the pair.
 */
package com.syledor.tapatalkpro.cache;

import android.support.annotation.Nullable;

import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public final class SubscribeTopicRepository {
	SubscribeTopicDao dao = null;

	private SubscribeTopicRepository(SubscribeTopicDao dao) {
		this.dao = dao;
	}

	static SubscribeTopicRepository of(SubscribeTopicDao dao) {
		return new SubscribeTopicRepository(dao);
	}


	public List<SubscribedTopicCache> listActive(String forumId, @Nullable String topicId) {
		QueryBuilder<SubscribedTopicCache> builder = dao.queryBuilder();
		// a non-empty topic id adds a topic condition; otherwise only the forum condition applies
		if (!StringUtils.isEmpty(topicId))
			builder.where(SubscribeTopicDao.Properties.ForumId.eq(forumId), SubscribeTopicDao.Properties.TopicId.eq(topicId),
					SubscribeTopicDao.Properties.Removed.eq(false));
		else
			builder.where(SubscribeTopicDao.Properties.ForumId.eq(forumId), SubscribeTopicDao.Properties.Removed.eq(false));
		return builder.list();
	}


	public void save(SubscribedTopicCache item) {
		dao.insertOrReplace(item);
	}

	/**
	 * Updates the active row if one exists, otherwise writes a new one; passing false keeps the
	 * row active but marks it unsubscribed.
	 */
	public void subscribe(String forumId, String topicId, boolean active) {
		SubscribedTopicCache subscribedTopicCache = findTopic(forumId, topicId);
		if (subscribedTopicCache == null) subscribedTopicCache = new SubscribedTopicCache();

		subscribedTopicCache.setForumId(forumId);
		subscribedTopicCache.setSubscribed(active);
		subscribedTopicCache.setTopicId(topicId);

		dao.insertOrReplace(subscribedTopicCache);
	}


	/**
	 * Writes in one transaction on a new background thread and returns at once, so an immediate
	 * read may not see the rows; callers should not change the list afterwards.
	 */
	public void saveAll(final List<SubscribedTopicCache> saveList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				dao.insertOrReplaceInTx(saveList);
			}
		}).start();

	}

	public SubscribedTopicCache findTopic(String forumId, String topicId) {
		QueryBuilder<SubscribedTopicCache> builder = dao.queryBuilder();
		builder.where(SubscribeTopicDao.Properties.ForumId.eq(forumId), SubscribeTopicDao.Properties.TopicId.eq(topicId)
				, SubscribeTopicDao.Properties.Removed.eq(false));
		// unique() expects at most one active row for the pair and gives null when there is none.
		return builder.unique();
	}

	public void unsubscribe(String forumId, String topicId) {
		SubscribedTopicCache cache = findTopic(forumId, topicId);
		// No active row means nothing happens; otherwise the row is kept and marked removed and
		// unsubscribed.
		if (cache != null){
			cache.setForumId(forumId);
			cache.setRemoved(true);
			cache.setSubscribed(false);
			dao.insertOrReplace(cache);
		}
	}

	/**
	 * Looks at removed and active rows alike. Any active row means the topic is not removed.
	 */
	public boolean isRemoved(String forumId, String topicId) {
		QueryBuilder<SubscribedTopicCache> builder = dao.queryBuilder();
		builder.where(SubscribeTopicDao.Properties.ForumId.eq(forumId), SubscribeTopicDao.Properties.TopicId.eq(topicId));
		List<SubscribedTopicCache> builderList = builder.list();
		if (builderList == null)
			return false;
		if (builderList.size() == 0){
			return  false;
		}
		// Example: rows [removed, active] return false at the second row; rows [removed, removed]
		// pass the loop and return true.
		for (SubscribedTopicCache row : builderList) {
			if (!row.getRemoved())
				return false;
		}
		return builderList.get(0).getRemoved();
	}
}
