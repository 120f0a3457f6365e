/*
 * Holds the one ForumStatusCache that getInstance returns, created when this class loads.
 */
package com.syledor.tapatalkpro.forum.conversation;

final class ForumStatusCacheHolder {
    static final ForumStatusCache instance = new ForumStatusCache();
}
