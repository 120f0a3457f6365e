package com.syledor.tapatalkpro.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Queues tasks (one per forum, say) and starts them together on a small pool of background
 * threads; cancelAll stops the queued and running ones.
 */
public class TaskExecutor {
    private final List<Runnable> queued = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private ExecutorService executor;

    public synchronized void addTask(Runnable task) {
        queued.add(task);
    }

    public synchronized void executeAll() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(4);
        }
        for (Runnable task : queued) {
            running.add(executor.submit(task));
        }
        queued.clear();
    }

    public synchronized void cancelAll() {
        queued.clear();
        for (Future<?> future : running) {
            future.cancel(true);
        }
        running.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
