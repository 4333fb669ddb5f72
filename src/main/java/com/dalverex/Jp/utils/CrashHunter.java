/*
 * Installs, at most once, a default uncaught-exception handler that logs the crash with the
 * thread's name and then passes it on to the handler that was set before.
 */
package com.dalverex.Jp.utils;

import android.content.Context;

/**
 * 崩溃收集: an uncaught exception is written through Logger, then handed to the previous handler.
 */
public class CrashHunter {

    private static boolean installed = false;

    public static synchronized void init(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        // Read before replacing, so the chain reaches the earlier handler rather than calling
        // itself.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Logger.e("CrashHunter", "uncaught exception in thread " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
