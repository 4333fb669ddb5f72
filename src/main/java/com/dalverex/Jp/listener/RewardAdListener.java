/*
 * Passed to RewardAdManager.showRewardAd by DalverexSDK.openRewardAd; each method reports one ad
 * event.
 */
package com.dalverex.Jp.listener;

/**
 * 激励视频广告回调
 */
public interface RewardAdListener {
    void onAdShow();

    void onAdClick();

    void onRewardArrived();

    void onAdClose();

    void onError(int code, String msg);

    void onSkip();
}
