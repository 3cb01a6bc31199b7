package com.evvovo.gotasks.utils.database;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app's database runnables off the main thread. One worker and a FIFO queue run them one
 * at a time in submission order, since runnables of one screen share list fields and DBManager
 * shares one open count. A runnable that throws ends only its worker, which the pool replaces.
 */
public class ThreadManager {

    private static final ThreadManager instance = new ThreadManager();

    private final MyThreadPoolExecutor executor = new MyThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * Queues the runnable and returns at once. null is ignored.
     */
    public void exeute(Runnable runnable) {
        if (runnable != null) executor.execute(runnable);
    }
}
