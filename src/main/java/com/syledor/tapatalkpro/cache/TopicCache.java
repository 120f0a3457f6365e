/*
 * Plain data holder pairing a forum id and a topic id with a name, a count and a row id; it adds
 * no logic or defaults.
 */
package com.syledor.tapatalkpro.cache;

public class TopicCache {

	private Long rowId;
	private String forumId;
	private String topicId;
	private String name;
	private Integer count;

	public Long getRowId() {
		return this.rowId;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public String getForumId() {
		return this.forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public String getTopicId() {
		return this.topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored count as is, so it may be null and callers must check before unboxing.
	 */
	public Integer getCount() {
		return this.count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public TopicCache() {
	}

	/**
	 * Arguments follow the field order.
	 */
	public TopicCache(Long rowId, String forumId, String topicId, String name, Integer count) {
		this.rowId = rowId;
		this.forumId = forumId;
		this.topicId = topicId;
		this.name = name;
		this.count = count;
	}

}
