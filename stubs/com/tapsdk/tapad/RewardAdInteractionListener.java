// Stand-in for the TapADN reward-ad SDK's play listener (com.tapsdk.tapad.RewardAdInteractionListener).
package com.tapsdk.tapad;

public interface RewardAdInteractionListener {
    void onAdShow();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

    void onSkippedVideo();

    void onAdClick();
}
