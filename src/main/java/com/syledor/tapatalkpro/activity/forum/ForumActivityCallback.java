package com.syledor.tapatalkpro.activity.forum;

/**
 * A forum screen that lets its fragments add their items to the options menu.
 */
public interface ForumActivityCallback {

    boolean shouldPrepareMenu();
}
