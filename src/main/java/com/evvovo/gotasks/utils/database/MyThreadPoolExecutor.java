/*
 * Thread pool that passes all its settings to ThreadPoolExecutor unchanged. It only adds
 * error-level logging, under both the countSync tag and its own tag, before and after each task
 * and when the pool has terminated.
 */
package com.evvovo.gotasks.utils.database;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPoolExecutor extends ThreadPoolExecutor {


    private final static String TAG="MyThreadPoolExecutor";

    public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                                RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Runs on the worker thread t just before it starts r.
        super.beforeExecute(t, r);
        Log.e("countSync", "beforeExecute()线程池开始之前");
        Log.e(TAG, "beforeExecute()线程池开始之前");
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // t holds the exception when a task given to execute threw; for tasks from submit it is
        // null, as the Future keeps the failure.
        super.afterExecute(r, t);
        Log.e("countSync", "afterExecute()线程池开始之后" );
        Log.e(TAG, "afterExecute()线程池开始之后" );
    }

    @Override
    protected void terminated() {
        super.terminated();
        Log.e("countSync", "terminated() 线程池关闭" );
        Log.e(TAG, "terminated() 线程池关闭");
    }
}
