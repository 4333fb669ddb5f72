// Stand-in for the aggregation host's role report types (com.zk.chameleon.channel.InfomationType).
package com.zk.chameleon.channel;

public enum InfomationType {
    ROLE_CREATE,
    ROLE_LEVEL_UP,
    ENTER_GAME_SERVER,
    ENTER_LOGIN_SERVER
}
