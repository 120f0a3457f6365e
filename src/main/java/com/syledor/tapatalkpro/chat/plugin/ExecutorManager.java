package com.syledor.tapatalkpro.chat.plugin;

import com.syledor.tapatalkpro.chat.task.QueuedTask;

import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's pool for background loads and cache reads/writes. Waiting work is ordered by the
 * QueuedTask priority (higher first, then first come first served). Callers wrap their task with
 * getExecutor().newTaskFor(task, null) and hand the result to execute, so it can be cancelled.
 */
public final class ExecutorManager {

    private static final int THREADS = 3;
    private static ExecutorManager instance;

    private final PriorityExecutor executor;

    private ExecutorManager() {
        executor = new PriorityExecutor();
    }

    public static synchronized ExecutorManager getInstance() {
        if (instance == null) {
            instance = new ExecutorManager();
        }
        return instance;
    }

    public PriorityExecutor getExecutor() {
        return executor;
    }

    public void execute(RunnableFuture<?> task) {
        executor.execute(task);
    }

    /** A fixed pool whose queue orders the wrapped tasks by priority. */
    public static final class PriorityExecutor extends ThreadPoolExecutor {
        private final AtomicLong sequence = new AtomicLong();

        PriorityExecutor() {
            super(THREADS, THREADS, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                private int count;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "queued-task-" + (++count));
                    thread.setDaemon(true);
                    return thread;
                }
            });
            allowCoreThreadTimeOut(true);
        }

        /** Wraps the task so the queue can order it; public so callers can build what they execute. */
        @Override
        public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            int priority = runnable instanceof QueuedTask ? ((QueuedTask) runnable).getPriority() : 0;
            return new PriorityFuture<T>(runnable, value, priority, sequence.getAndIncrement());
        }

        @Override
        public void execute(Runnable command) {
            super.execute(command instanceof PriorityFuture ? command : newTaskFor(command, null));
        }
    }

    static final class PriorityFuture<T> extends FutureTask<T> implements Comparable<PriorityFuture<?>> {
        final int priority;
        final long order;

        PriorityFuture(Runnable runnable, T value, int priority, long order) {
            super(runnable, value);
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(PriorityFuture<?> other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
