/*
 * Reloads the fragment's thread each time a directory action reports completion.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.action.directory.DirectoryListener;

final class DirectoryCallback implements DirectoryListener
{
    final ThreadFragment2 outer;
    
    DirectoryCallback(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onActionComplete() {
        this.outer.reloadThread();
    }
}
