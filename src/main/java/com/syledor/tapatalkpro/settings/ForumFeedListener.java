/*
 * Marker interface with no methods; ForumFeedSettingsFragment only stores an instance of it.
 */
package com.syledor.tapatalkpro.settings;

public interface ForumFeedListener {
}
