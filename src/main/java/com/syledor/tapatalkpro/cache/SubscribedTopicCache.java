/*
 * Plain data holder for one topic subscription row, keyed by a row id and identified by forum and
 * topic ids, carrying the subscription, push, removal and notify flags that the subscription
 * repository reads.
 */
package com.syledor.tapatalkpro.cache;

public class SubscribedTopicCache {

	private Long rowId;
	private String topicId;
	private String forumId;
	private String userName;
	private String topicTitle;
	private Boolean subscribed;
	private Boolean pushEnabled;
	/**
	 * True marks a row as unsubscribed but kept; active rows have it false or null.
	 */
	private Boolean removed;
	private Boolean notify;

	public Long getRowId() {
		return this.rowId;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public String getTopicId() {
		return this.topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getForumId() {
		return this.forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	/**
	 * subscribed, removed and notify read as false when null, so the repository can unbox them
	 * directly; pushEnabled returns its raw value and may be null.
	 */
	public Boolean getSubscribed() {
		return subscribed == null ? false : subscribed;
	}

	public void setSubscribed(Boolean subscribed) {
		this.subscribed = subscribed;
	}

	public Boolean getPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(Boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public Boolean getRemoved() {
		return removed == null ? false : removed;
	}

	public void setRemoved(Boolean removed) {
		this.removed = removed;
	}

	public Boolean getNotify() {
		return notify == null ? false : notify;
	}

	public void setNotify(Boolean notify) {
		this.notify = notify;
	}

	public SubscribedTopicCache() {
	}

	/**
	 * Arguments follow the field order; null flags are stored as given and become false only
	 * through the getters.
	 */
	public SubscribedTopicCache(Long rowId, String topicId, String forumId, String userName, String topicTitle, Boolean subscribed,
	                            Boolean pushEnabled, Boolean removed, Boolean notify) {
		this.rowId = rowId;
		this.topicId = topicId;
		this.forumId = forumId;
		this.userName = userName;
		this.topicTitle = topicTitle;
		this.subscribed = subscribed;
		this.pushEnabled = pushEnabled;
		this.removed = removed;
		this.notify = notify;
	}

}
