// Stand-in for the aggregation host's user info (com.zk.chameleon.channel.ZKChannelUserInfo).
package com.zk.chameleon.channel;

public class ZKChannelUserInfo {

    private final String userId;

    public ZKChannelUserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
