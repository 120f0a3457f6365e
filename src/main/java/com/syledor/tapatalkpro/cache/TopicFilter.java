/*
 * Callback that decides for each topic id whether the topic is accepted.
 */
package com.syledor.tapatalkpro.cache;

public interface TopicFilter {
	boolean accepts(String topicId);
}
