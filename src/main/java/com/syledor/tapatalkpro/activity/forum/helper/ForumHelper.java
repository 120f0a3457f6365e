package com.syledor.tapatalkpro.activity.forum.helper;

/**
 * Marks that the sub-forum list screen is set up: AllSubforumListActivity makes one in onCreate
 * and searches only once it exists.
 */
public class ForumHelper {
}
