// Stand-in for the aggregation host's ad listener (com.zk.chameleon.channel.ad.ZKAdListener).
package com.zk.chameleon.channel.ad;

public interface ZKAdListener {
    void onAdInited();

    void onAdShow();

    void onAdClick();

    void onAdRewarded(int amount);

    void onAdClose();

    void onAdShowError(String msg);
}
