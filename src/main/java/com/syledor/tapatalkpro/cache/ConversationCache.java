/*
 * Holds one cached conversation or topic row whose columns arrive through the long constructor or
 * through setters, and derives richer values from those columns on demand. getThread loads the
 * chat thread by threadId, getUserMap and getTags deserialize Java-serialized blobs, and getUsers
 * builds a participant list from either the plain user columns or the decoded user map, depending
 * on type. Each lazy result is kept in its own field after the first success, so later changes to
 * the source columns are not reflected. A few getters turn null columns into defaults such as
 * false, 0 or the epoch date.
 */
package com.syledor.tapatalkpro.cache;

import android.text.Spanned;

import com.braunster.chatsdk.dao.BThread;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConversationCache {

	private Long rowId;
	private String title;
	private String threadId;
	private String forumId;
	private String postId;
	/**
	 * Chooses how getUsers builds its list: 1 uses the plain username columns, 0 looks up userKey
	 * in the decoded userBlob map, and any other value or null yields an empty list.
	 */
	private Integer type;
	private String subject;
	private String summary;
	private Integer count;
	private Date date;
	@Deprecated
	private String legacyValue;
	private String username;
	private String displayName;
	private String userId;
	private String avatarUrl;
	private Integer replyCount;
	private Integer viewCount;
	/**
	 * Key into the map from getUserMap for type 0 rows; it is also copied into the resulting
	 * UserInfo as its user id.
	 */
	private String userKey;
	private Integer position;
	private Boolean flag;
	/**
	 * Java-serialized HashMap read by getUserMap; for type 0 rows getUsers expects the entry under
	 * userKey to hold a byte[] at "username" and a String at "icon_url".
	 */
	private byte[] userBlob;
	private Boolean pinned;
	private Boolean locked;
	private Boolean hidden;
	private Boolean starred;
	private Boolean muted;
	private String attachment;
	private String previewText;
	private String linkUrl;
	private Boolean archived;
	private Boolean synced;
	private Integer sortOrder;
	private String tag;
	/**
	 * Cached result of getThread; the persisted constructor never fills it.
	 */
	private BThread thread;
	/**
	 * Filled only through setSpannedText; the constructor leaves it null.
	 */
	private Spanned spannedText;

	/**
	 * Java-serialized ArrayList of strings, decoded by getTags.
	 */
	private byte[] tagBlob;
	private byte[] extraBlob;
	private byte[] dataBlob;
	/**
	 * Decoded form of tagBlob, set on the first successful getTags call.
	 */
	private ArrayList<String> tags;

	public final String getAttachment() {
		return attachment;
	}

	public final String getPreviewText() {
		return previewText;
	}

	public final String getLinkUrl() {
		return linkUrl;
	}

	public final java.lang.Boolean getArchived() {
		// A null column reads as false, so callers can unbox the result directly.
		return archived == null ? false : archived;
	}

	public final Boolean getSynced() {
		return synced;
	}

	public final String getTag() {
		return tag;
	}

	/**
	 * Fetches the thread by threadId on first use and keeps it; a null fetch result is not cached,
	 * so the next call queries again, while setThread replaces the cached value without any
	 * lookup.
	 */
	public BThread getThread() {
		if (thread == null)
			thread = DaoCore.fetchEntityWithEntityID(BThread.class, threadId);
		return thread;
	}

	/**
	 * Decoded userBlob; stays null until a decode succeeds.
	 */
	private HashMap<String, HashMap> userMap;

	/**
	 * Deserializes userBlob once and caches the map. A null blob or any read or cast failure is
	 * printed and swallowed, leaving userMap null, so the method returns null and tries again on
	 * the next call.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, HashMap> getUserMap() {
		if (userMap == null) {
			ByteArrayInputStream bis = null;
			ObjectInputStream ois = null;
			try {
				bis = new ByteArrayInputStream(userBlob);
				ois = new ObjectInputStream(bis);
				userMap = (HashMap) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so an IOException closing the first does
				// not stop the second from being closed.
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return userMap;
	}

	/**
	 * Built once by getUsers; an empty list is cached too, so later changes to type or the blob do
	 * not rebuild it.
	 */
	private ArrayList<UserInfo> users;

	/**
	 * Returns at most one UserInfo. Example: type 1 with displayName "Ann" and username "ann99"
	 * gives one entry named "Ann"; with an empty displayName it falls back to "ann99".
	 */
	public ArrayList<UserInfo> getUsers() {
		if (users == null) {
			users = new ArrayList<>();
			if (type != null && type.intValue() == 1) {
				UserInfo userInfo = new UserInfo();
				if (!StringUtils.isEmpty((CharSequence) displayName)) {
					userInfo.setUsername(displayName);
				} else {
					userInfo.setUsername(username);
				}
				userInfo.setUserid(userId);
				userInfo.setUserAvatarUrl(avatarUrl);
				users.add(userInfo);
			} else if (type != null && type.intValue() == 0 && (getUserMap() != null)) {
				HashMap hashMap = getUserMap().get(userKey);
				UserInfo userInfo = new UserInfo();
				// If userKey has no entry, the lookup gives null and the next access throws; the
				// catch then leaves the list empty instead of failing.
				try {
					userInfo.setUserid(userKey);
					// The name is stored as raw bytes and decoded with the platform default
					// charset.
					userInfo.setUsername(new String((byte[]) hashMap.get("username")));
					userInfo.setUserAvatarUrl((String) hashMap.get("icon_url"));
					users.add(userInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return users;
	}

	public final Integer getSortOrder() {
		// A null sort order reads as 0, the same as an explicit 0.
		return sortOrder == null ? 0 : sortOrder;
	}

	public final Spanned getSpannedText() {
		return spannedText;
	}

	/**
	 * Same lazy decode as getUserMap but for tagBlob: a failure leaves tags null, so this can
	 * return null and retries on the next call.
	 */
	public final ArrayList<String> getTags() {
		if (tags == null) {
			ByteArrayInputStream bis = null;
			ObjectInputStream ois = null;
			try {
				bis = new ByteArrayInputStream(tagBlob);
				ois = new ObjectInputStream(bis);
				tags = (ArrayList) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return tags;
	}

	public final byte[] getTagBlob() {
		return tagBlob;
	}

	public final byte[] getExtraBlob() {
		return extraBlob;
	}

	public final byte[] getDataBlob() {
		return dataBlob;
	}

	/**
	 * Parses threadId as a decimal int and falls back to 0 for a null, non-numeric or out-of-range
	 * id; for example "123" gives 123 and "abc" gives 0.
	 */
	public final int getThreadNumber() {
		int thread = 0;
		try {
			thread = Integer.parseInt(threadId);
		} catch (NumberFormatException nfe) {
		}
		return thread;
	}

	public Long getRowId() {
		return rowId;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getForumId() {
		return forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Integer getCount() {
		// A null count reads as 0.
		return count == null ? 0 : count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Date getDate() {
		// A missing date becomes the epoch rather than null, and each such call creates a new Date
		// object.
		return date == null ? new Date(0) : date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Deprecated
	public String getLegacyValue() {
		return legacyValue;
	}

	@Deprecated
	public void setLegacyValue(String legacyValue) {
		this.legacyValue = legacyValue;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public Integer getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}

	public Integer getViewCount() {
		return viewCount;
	}

	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Boolean getFlag() {
		// A null flag reads as false.
		return flag == null ? false : flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public byte[] getUserBlob() {
		return userBlob;
	}

	/**
	 * Does not reset userMap or users; values already derived from the old blob stay in place.
	 */
	public void setUserBlob(byte[] userBlob) {
		this.userBlob = userBlob;
	}

	/**
	 * Unlike getFlag and getArchived, this and the following Boolean getters return null
	 * unchanged, so unboxing them needs a null check.
	 */
	public Boolean getPinned() {
		return pinned;
	}

	public void setPinned(Boolean pinned) {
		this.pinned = pinned;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Boolean getHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public Boolean getStarred() {
		return starred;
	}

	public void setStarred(Boolean starred) {
		this.starred = starred;
	}

	public Boolean getMuted() {
		return muted;
	}

	public void setMuted(Boolean muted) {
		this.muted = muted;
	}

	public ConversationCache() {
	}

	/**
	 * Takes every persisted column in field order; thread, spannedText, tag and the decoded caches
	 * stay null until set or computed.
	 */
	public ConversationCache(Long rowId, String title, String threadId, String forumId, String postId, Integer type,
	                         String subject, String summary, Integer count, Date date, String legacyValue, String username, String displayName,
	                         String userId, String avatarUrl, Integer replyCount, Integer viewCount, String userKey, Integer position,
	                         Boolean flag, byte[] userBlob, Boolean pinned, Boolean locked, Boolean hidden, Boolean starred, Boolean muted,
	                         String attachment, String previewText, String linkUrl, Boolean archived, Boolean synced, Integer sortOrder,
	                         byte[] tagBlob, byte[] extraBlob, byte[] dataBlob) {
		this.rowId = rowId;
		this.title = title;
		this.threadId = threadId;
		this.forumId = forumId;
		this.postId = postId;
		this.type = type;
		this.subject = subject;
		this.summary = summary;
		this.count = count;
		this.date = date;
		this.legacyValue = legacyValue;
		this.username = username;
		this.displayName = displayName;
		this.userId = userId;
		this.avatarUrl = avatarUrl;
		this.replyCount = replyCount;
		this.viewCount = viewCount;
		this.userKey = userKey;
		this.position = position;
		this.flag = flag;
		this.userBlob = userBlob;
		this.pinned = pinned;
		this.locked = locked;
		this.hidden = hidden;
		this.starred = starred;
		this.muted = muted;
		this.attachment = attachment;
		this.previewText = previewText;
		this.linkUrl = linkUrl;
		this.archived = archived;
		this.synced = synced;
		this.sortOrder = sortOrder;
		this.tagBlob = tagBlob;
		this.extraBlob = extraBlob;
		this.dataBlob = dataBlob;
	}

	public void setSpannedText(Spanned spannedText) {
		this.spannedText = spannedText;
	}

	public void setThread(BThread thread) {
		this.thread = thread;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Does not clear tags, so once a list has been decoded getTags keeps returning it.
	 */
	public void setTagBlob(byte[] tagBlob) {
		this.tagBlob = tagBlob;
	}

	public void setExtraBlob(byte[] extraBlob) {
		this.extraBlob = extraBlob;
	}

	public void setDataBlob(byte[] dataBlob) {
		this.dataBlob = dataBlob;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setPreviewText(String previewText) {
		this.previewText = previewText;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setArchived(java.lang.Boolean archived) {
		this.archived = archived;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
