package com.syledor.tapatalkpro.chat.task;

/**
 * Work run by ExecutorManager's pool. The priority orders the waiting tasks (higher first; tasks of
 * equal priority run in the order they were queued). Subclasses call super.run() first: it moves the
 * worker thread to background priority so the work never competes with the screen.
 */
public abstract class QueuedTask implements Runnable {

    private final int priority;

    protected QueuedTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }
}
