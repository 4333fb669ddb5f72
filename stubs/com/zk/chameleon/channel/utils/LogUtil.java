// Stand-in for the aggregation host's logger (com.zk.chameleon.channel.utils.LogUtil), writing to android.util.Log.
package com.zk.chameleon.channel.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "ZKChannel";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
