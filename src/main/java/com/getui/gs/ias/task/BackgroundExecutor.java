/*
 * Lazily made singleton over a one-thread scheduled pool that it also names as thread factory;
 * immediate, delayed and repeating tasks share that thread, so they run one at a time.
 */
package com.getui.gs.ias.task;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's one background thread: storage, network and delayed work run on it in order.
 */
public class BackgroundExecutor implements ThreadFactory {
    private static BackgroundExecutor instance;

    /**
     * Core size 1 with this object as the factory, so the worker is the daemon thread made by
     * newThread below.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, this);

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public ScheduledFuture schedule(Runnable runnable, long delayMs) {
        return executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture schedule(Runnable runnable, long initialDelayMs, long periodMs) {
        // Fixed delay: each period counts from the end of one run, and a run that throws stops
        // later runs of that task.
        return executor.scheduleWithFixedDelay(runnable, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "gs-ias-worker");
        thread.setDaemon(true);
        return thread;
    }
}
