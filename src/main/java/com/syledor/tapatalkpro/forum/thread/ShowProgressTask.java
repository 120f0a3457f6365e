/*
 * Runnable that shows the fragment's progress dialog, reading the dialog field when it runs.
 */
package com.syledor.tapatalkpro.forum.thread;

final class ShowProgressTask implements Runnable
{
    final ThreadFragment2 outer;
    
    ShowProgressTask(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        this.outer.progressDialog.show();
    }
}
