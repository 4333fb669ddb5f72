// Stand-in for the TapADN reward-ad SDK's load listener (com.tapsdk.tapad.RewardVideoAdListener).
package com.tapsdk.tapad;

public interface RewardVideoAdListener {
    void onError(int code, String message);

    void onRewardVideoAdLoad(TapRewardVideoAd ad);
}
