/*
 * Writes log messages to logcat and, optionally, to rolling daily files. init fixes a Config,
 * creates the log directory, a single-thread executor and two date formats, then openLogFile picks
 * the file to append to. Each public v/d/i/w/e call goes through printLog, which drops lines below
 * the configured level, prints to logcat under one fixed tag, and hands a formatted line to
 * writeToFile, which queues the append on the executor. That executor thread tracks the file's
 * size and calls openLogFile again to roll over once it passes maxFileSize; shutdown stops the
 * executor and a later init builds a new one.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {
    /**
     * Serves as the logcat tag for every console line and as the default file prefix.
     */
    private static final String defaultTag = "hilog";
    // 日志级别定义（与Android Log级别对应）
    public enum Level {
        /**
         * Values are the android.util.Log priorities, which rise from VERBOSE to ERROR, so a
         * numeric compare in printLog filters by severity.
         */
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        public final int value;
        Level(int value) {
            this.value = value;
        }
    }

    // 配置参数
    public static class Config {
        public String logPrefix = defaultTag; // 日志文件前缀
        public String logDir; // 日志存储目录
        /**
         * Measured in bytes: 10 * 1024 * 1024 = 10485760.
         */
        public int maxFileSize = 10 * 1024 * 1024; // 单个文件最大10MB
        /**
         * Number of numbered files kept per day, suffixes _1 to _5 by default.
         */
        public int maxBackupFiles = 5; // 最大备份文件数
        public Level logLevel = Level.DEBUG; // 默认日志级别
        public boolean enableConsole = true; // 控制台输出
        public boolean enableFile = false; // 文件输出
    }

    /**
     * Null until init runs; printLog returns early on null, so anything logged before init is
     * dropped.
     */
    private static Config config;
    private static ExecutorService executor;
    private static String logFilePath;
    /**
     * Bytes written to the current file, updated on the executor thread; openLogFile resets it
     * from the file's length on disk.
     */
    private static long logFileSize;
    private static SimpleDateFormat fileDateFormat;
    private static SimpleDateFormat logDateFormat;

    /**
     * 初始化日志工具类
     */
    public static void init(Context context) {
        // Passing null makes init build a default Config.
        init(context, null);
    }

    public static void init(Context context, Config appConfig) {
        // 防止重复初始化; after shutdown() (DalverexSDK.onDestroy) a later init sets it up again
        if (Logger.config != null && !executor.isShutdown()) return;

        // The caller's Config object is kept as is, so later changes to it, such as those
        // updateEnableLog makes, take effect on the next log call.
        Logger.config = appConfig != null ? appConfig : new Config();
        if (TextUtils.isEmpty(Logger.config.logDir)) {
            // An empty logDir falls back to a subfolder of the app's external files directory.
            Logger.config.logDir = context.getExternalFilesDir("dalverex").getAbsolutePath();
        }
        File logDirFile = new File(Logger.config.logDir);
        if(!logDirFile.exists()){
            logDirFile.mkdirs();
        }
        // The single thread runs queued appends one at a time in submission order, so lines land
        // in the file in the order writeToFile queued them.
        executor = Executors.newSingleThreadExecutor();
        fileDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        // 初始化日志文件
        openLogFile();
    }

    // region 公开日志方法
    public static void v(String msg) {
        printLog(Level.VERBOSE, defaultTag, msg, null);
    }

    public static void d(String msg) {
        printLog(Level.DEBUG, defaultTag, msg, null);
    }

    public static void i(String msg) {
        printLog(Level.INFO, defaultTag, msg, null);
    }

    public static void w(String msg) {
        printLog(Level.WARN, defaultTag, msg, null);
    }

    public static void e(String msg) {
        printLog(Level.ERROR, defaultTag, msg, null);
    }

    public static void v(String tag, String msg) {
        printLog(Level.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        printLog(Level.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        printLog(Level.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        printLog(Level.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        printLog(Level.ERROR, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        printLog(Level.VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        printLog(Level.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        printLog(Level.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        printLog(Level.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        printLog(Level.ERROR, tag, msg, tr);
    }
    // endregion

    // 核心日志打印方法
    private static void printLog(Level level, String tag, String msg, Throwable tr) {
        // Example: with the default DEBUG level (3), a VERBOSE call (2) returns here, while WARN
        // (5) passes.
        if (config == null || level.value < config.logLevel.value) return;
        // 控制台输出
        if (config.enableConsole) {
            // The caller's tag is folded into the message because logcat always receives
            // defaultTag.
            String consoleMsg = "[" + tag + "] >>> " + msg;
            switch (level) {
                case VERBOSE:
                    Log.v(defaultTag, consoleMsg, tr);
                    break;
                case DEBUG:
                    Log.d(defaultTag, consoleMsg, tr);
                    break;
                case INFO:
                    Log.i(defaultTag, consoleMsg, tr);
                    break;
                case WARN:
                    Log.w(defaultTag, consoleMsg, tr);
                    break;
                case ERROR:
                    Log.e(defaultTag, consoleMsg, tr);
                    break;
            }
        }

        // 文件输出（异步）
        if (config.enableFile) {
            // Formatting happens on the calling thread, so the timestamp and thread name belong to
            // the caller, not to the executor thread.
            String logLine = formatLogLine(level, tag, msg, tr);
            writeToFile(logLine);
        }
    }

    // 格式化日志行
    private static synchronized String formatLogLine(Level level, String tag, String msg, Throwable tr) {
        // The method is synchronized because SimpleDateFormat is not thread-safe and logDateFormat
        // is shared by all callers.
        StringBuilder sb = new StringBuilder();
        // A line reads like "<timestamp> [INFO][main][tag] >>> msg"; an empty tag drops the tag
        // part, and a throwable adds its stack trace on the following lines.
        sb.append(logDateFormat.format(new Date()))
                .append(" [").append(level.name()).append("]")
                .append("[")
                .append(Thread.currentThread().getName())
                .append("]");

        if(!TextUtils.isEmpty(tag)) {
            sb.append("[").append(tag).append("] >>> ");
        }
        sb.append(msg);

        if (tr != null) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            sb.append("\n").append(sw.toString());
        }
        return sb.toString();
    }

    // 写入文件（异步线程安全）
    private static synchronized void writeToFile(String line) {
        // Lines logged after shutdown() are dropped: the stopped executor would reject them.
        if (!config.enableFile || TextUtils.isEmpty(logFilePath) || executor.isShutdown()) return;

        // The rollover check and the size update both run on the executor's single thread, so they
        // never interleave with another append.
        executor.execute(() -> {
            FileWriter fw = null;
            try {
                // 检查文件大小，需要则分割文件
                if (logFileSize > config.maxFileSize) {
                    // Rolling over inside the task sends this line to the new file, and the start
                    // marker that openLogFile queues is written after it.
                    openLogFile();
                }

                fw = new FileWriter(logFilePath, true);
                fw.write(line + "\n");
                fw.flush();
                logFileSize += (line + "\n").getBytes().length; // 包含换行符, 按字节计

            } catch (IOException e) {
                // An I/O failure loses only this line; it is reported to logcat and later lines
                // still try to write.
                Log.e(defaultTag, "Failed to write log to file!", e);
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        // 忽略
                    }
                }
            }
        });
    }

    // 打开或创建日志文件（自动分割文件）
    private static synchronized void openLogFile() {
        // The date in the base name means a new day starts again at suffix _1.
        String currentDate = fileDateFormat.format(new Date());
        String baseName = config.logPrefix + "_" + currentDate;
        File logFile = null;

        // 尝试找到可用的日志文件
        for (int i = 1; i <= config.maxBackupFiles; i++) {
            String fileName = baseName + "_" + i + ".log";
            File tempFile = new File(config.logDir, fileName);

            // Takes the first suffix that is missing or still under maxFileSize; e.g. with _1 full
            // and _2 absent, _2 is chosen.
            if (!tempFile.exists() || tempFile.length() < config.maxFileSize) {
                logFile = tempFile;
                break;
            }
        }

        // 没有可用文件，创建新文件（覆盖最旧的）
        if (logFile == null) {
            // 删除最旧的备份文件
            File oldestFile = new File(config.logDir, baseName + "_1.log");
            // Reached only when all maxBackupFiles files for today are full.
            if (oldestFile.exists()) {
                oldestFile.delete();
            }

            // 重命名所有备份文件
            for (int i = 2; i <= config.maxBackupFiles; i++) {
                // Shifts each file down one suffix: with five files, _2 becomes _1 and so on up to
                // _5 becoming _4, leaving _5 free for the new file.
                File current = new File(config.logDir, baseName + "_" + i + ".log");
                if (current.exists()) {
                    File previous = new File(config.logDir, baseName + "_" + (i - 1) + ".log");
                    if (previous.exists()) {
                        previous.delete();
                    }
                    current.renameTo(previous);
                }
            }

            // Points at the freed top suffix, which no longer exists, so the size below starts at
            // 0.
            logFile = new File(config.logDir, baseName + "_" + config.maxBackupFiles + ".log");
        }

        logFilePath = logFile.getAbsolutePath();
        // Resuming an existing file counts its current length, so a restart keeps the rollover
        // threshold where it was.
        logFileSize = logFile.exists() ? logFile.length() : 0;

        // 写入分割标记
        writeToFile("========== LOGGER STARTED ==========");
    }

    // 获取所有日志文件
    public static File[] getLogFiles() {
        // Needs config set by init; lists files of every date and suffix sharing the prefix.
        File dir = new File(config.logDir);
        return dir.listFiles((d, name) ->
                name.startsWith(config.logPrefix) && name.endsWith(".log"));
    }

    // 清理日志文件
    public static void clearLogFiles() {
        // Runs on the executor, so deletion happens after every line already queued.
        executor.execute(() -> {
            File[] files = getLogFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        });
    }

    // 关闭线程池
    public static synchronized void shutdown() { // same lock as writeToFile
        if (executor != null) {
            // Writes already queued still finish; writeToFile drops any line submitted afterwards.
            executor.shutdown();
        }
    }

    /**
     * Switches both outputs together; before init there is no config and the call does nothing.
     */
    public static void updateEnableLog(boolean enableLog) {
        if(config != null) {
            config.enableConsole = enableLog;
            config.enableFile = enableLog;
        }
    }
}
