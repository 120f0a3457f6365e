/*
 * Reads and writes per-forum config and status objects through CacheStore, stamping each with a
 * writeTime and a saveForTime lifetime, and records per-forum details in the default shared
 * preferences. Reads return null when nothing usable is cached. getForumStatus also discards a
 * status written before a stored refresh mark, and attaches the caller's forum and any rebranding
 * config to the status it returns.
 */
package com.syledor.tapatalkpro.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.action.ActionTask;
import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.StringUtils;

public final class ForumCacheUtil {

	/**
	 * Returns null unless the entry under this forum's config key is unexpired and is a
	 * ForumConfigCache.
	 */
	public static ForumConfig getForumConfig(Context context, int forumId) {
		String key = CacheStore.forumConfigKey(context, forumId);
		BaseCacheObject obj = CacheStore.getCache(key, false);
		if (obj != null && obj instanceof ForumConfigCache) {
			return ((ForumConfigCache) obj).forumConfig;
		}

		return null;
	}

	public static ForumStatusCache getForumStatus(Context context, TapatalkForum forum, boolean allowExpired) {
		if (context == null || forum == null) {
			return null;
		}
		String key = CacheStore.forumStatusKey(context, forum);
		ForumStatusCache statusCache;

		// Same as passing allowExpired straight through; true lets an entry past its saveForTime
		// be returned.
		if (allowExpired) {
			statusCache = (ForumStatusCache) CacheStore.getCache(key, true);
		} else {
			statusCache = (ForumStatusCache) CacheStore.getCache(key, false);
		}

		if (statusCache == null) {
			return null;
		}

		// A status written before the refresh mark is rejected until saveForTime has passed since
		// the mark: mark at T, entry written at T-1000, now T+3600000, lifetime 86400000, so
		// 3600000 < 86400000 and null is returned.
		if (AppPrefs.getDefaultPrefs(context).contains("should_refresh_forum_config")) {
			long shouldRefreshConfig = AppPrefs.getDefaultPrefs(context).getLong("should_refresh_forum_config", 0);
			if (statusCache.writeTime < shouldRefreshConfig) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - shouldRefreshConfig < statusCache.saveForTime) {
					return null;
				}
			}
		}

		if (statusCache.forumStatus != null) {
			// Points the cached status at the caller's forum object before it is returned.
			statusCache.forumStatus.tapatalkForum = forum;
		}
		StringUtils.initialize();
		RebrandingConfig rebrandingConfig = new ActionTask().getRebrandingConfig();
		if (rebrandingConfig != null && statusCache.forumStatus != null) {
			statusCache.forumStatus.setRebrandingConfig(rebrandingConfig);
		}

		return statusCache;
	}

	public static void saveForumConfig(Context context, ForumConfig forumConfig, long writeTime) {
		String key = CacheStore.forumConfigKey(context, forumConfig.getFid());
		// A writeTime of 0 means now and skips the freshness check. A positive writeTime is
		// dropped when the stored config is strictly newer: stored 2000 with given 1500 returns
		// early, while given 2000 overwrites.
		if (writeTime > 0) {
			BaseCacheObject obj = CacheStore.getCache(key, false);
			if (obj != null && obj instanceof ForumConfigCache) {
				if (((ForumConfigCache) obj).writeTime > writeTime)
					return;
			}
		}

		ForumConfigCache cache = new ForumConfigCache(forumConfig);
		cache.writeTime = writeTime == 0 ? System.currentTimeMillis() : writeTime;
		cache.saveForTime = 86400000L; // 24 hours
		CacheStore.putCache(key, cache);
	}

	public static void saveForumStatus(Context context, ForumStatus forumStatus) {
		try {
			// Cookies are kept 30 minutes and status 24 hours, both keyed by the forum URL and the
			// user or display name. Any exception here or below is caught at the end and skips the
			// remaining steps.
			String cookieKey = CacheStore.cookiesKey(context, forumStatus.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
			ForumCookiesCache cache = new ForumCookiesCache();
			cache.writeTime = System.currentTimeMillis();
			cache.saveForTime = 1800000L; // 30 minutes
			cache.cookies = forumStatus.cookies;
			CacheStore.putCache(cookieKey, cache);

			if (forumStatus != null) {
				// This inner catch lets the preference writes below still run if storing the
				// status fails.
				try {
					String statusKey = CacheStore.statusKey(context, forumStatus.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
					ForumStatusCache statusCache = new ForumStatusCache();
					statusCache.writeTime = System.currentTimeMillis();
					statusCache.saveForTime = 86400000L; // 24 hours
					statusCache.forumStatus = forumStatus;

					CacheStore.putCache(statusKey, statusCache);
				} catch (Exception e) {
					e.printStackTrace();
				}

				SharedPreferences.Editor e = AppPrefs.getDefaultPrefs(context).edit();
				Long c = System.currentTimeMillis();
				e.putLong(forumStatus.getForumId() + "|last_visit_time_new", c);
				e.putInt(forumStatus.getForumId() + "|api_level", forumStatus.getApiLevel());
				e.putString(forumStatus.getForumId() + "|version", forumStatus.getVersion());

				e.putBoolean(forumStatus.getForumId() + "|anonymous", forumStatus.isSupportAnonymous());
				// Only a logged-in account with a user name and a saved password records the PM
				// and unread flags and triggers a forum sync.
				if (forumStatus.isLogin() && forumStatus.tapatalkForum.getUserName() != null
						&& forumStatus.tapatalkForum.hasPassword()) {
					e.putString(forumStatus.getForumId() + "|version", forumStatus.getVersion());
					e.putBoolean(forumStatus.getForumId() + "|canpm", forumStatus.isCanPm());
					e.putBoolean(forumStatus.getForumId() + "|supportunread", forumStatus.isSupportGoUnread());

					new ForumLoader().syncForum(forumStatus.tapatalkForum);
				}
				// Writes all preference edits at once and synchronously, after syncForum has
				// returned.
				e.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
