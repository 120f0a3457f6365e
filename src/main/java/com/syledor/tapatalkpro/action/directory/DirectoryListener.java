package com.syledor.tapatalkpro.action.directory;

/**
 * Told when a directory action (follow, open, …) is done.
 */
public interface DirectoryListener {
    void onActionComplete();
}
