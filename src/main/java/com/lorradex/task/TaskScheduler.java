/*
 * Runs each NamedRunnable once, after its delay, on one shared thread that is renamed to the
 * task's name, so tasks never overlap.
 */
package com.lorradex.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a background thread after a delay.
 */
public class TaskScheduler {

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r);
        // A daemon thread, so pending tasks do not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static void schedule(final NamedRunnable runnable, long delayMillis) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // The name stays after the task ends, until the next task sets its own.
                Thread.currentThread().setName(runnable.getName());
                runnable.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
