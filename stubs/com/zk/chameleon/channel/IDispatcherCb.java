// Stand-in for the aggregation host's result callback (com.zk.chameleon.channel.IDispatcherCb).
package com.zk.chameleon.channel;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int code, JSONObject data);
}
