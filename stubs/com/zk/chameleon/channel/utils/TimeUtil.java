// Stand-in for the aggregation host's time helper (com.zk.chameleon.channel.utils.TimeUtil).
package com.zk.chameleon.channel.utils;

public class TimeUtil {

    /** Now, in unix seconds. */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
