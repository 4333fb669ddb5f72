// Stand-in for the aggregation host's account listener (com.zk.chameleon.channel.IAccountActionListener).
package com.zk.chameleon.channel;

public interface IAccountActionListener {
    void onAccountLogout();
}
