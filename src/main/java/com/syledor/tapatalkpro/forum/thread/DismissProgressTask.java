/*
 * Runnable that dismisses the fragment's progress dialog, reading the dialog field when it runs
 * rather than at construction.
 */
package com.syledor.tapatalkpro.forum.thread;

final class DismissProgressTask implements Runnable
{
    final ThreadFragment2 outer;
    
    DismissProgressTask(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        this.outer.progressDialog.dismiss();
    }
}
