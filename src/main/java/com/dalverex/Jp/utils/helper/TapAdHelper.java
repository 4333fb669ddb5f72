/*
 * Wraps the TapAd reward-video SDK behind a lazily created singleton. initAd parses the media and
 * space ids and sets the SDK up. showRewardAd then requests an ad for the stored space id,
 * attaches an interaction listener once it loads and shows it at once, relaying show, close,
 * click, skip, verified reward and errors to the caller's RewardAdListener. The space id is the
 * only state the two calls share, so initAd has to run first for showRewardAd to request the right
 * space.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;

import com.dalverex.Jp.listener.RewardAdListener;
import com.dalverex.Jp.utils.Logger;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.RewardAdInteractionListener;
import com.tapsdk.tapad.RewardVideoAdListener;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;

/**
 * TapADN 激励视频: set up with the ad config from the server, then loads and shows one ad per
 * call, passing its events to the RewardAdListener.
 */
public class TapAdHelper {
    private static final String tag = "TapAdHelper";

    /** error code for a failed video */
    private static final int ERROR_VIDEO = -2;

    private volatile static TapAdHelper instance = null;

    /**
     * Keeps its previous value, zero at first, when either id fails to parse.
     */
    private long spaceId = 0;

    private TapAdHelper() {
    }

    public static TapAdHelper getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check skip the lock
        // once an instance exists, and the second check inside the lock stops two threads from
        // both creating one.
        if (TapAdHelper.instance == null) {
            synchronized (TapAdHelper.class) {
                if (TapAdHelper.instance == null) {
                    TapAdHelper.instance = new TapAdHelper();
                }
            }
        }
        return TapAdHelper.instance;
    }

    /**
     * Ids that are not numbers leave the ad SDK unset; loading then reports its own error.
     */
    public void initAd(Activity activity, String mediaId, String mediaName, String mediaKey, String spaceId) {
        try {
            // mediaId is parsed before spaceId, so a bad media id leaves spaceId untouched as
            // well; trim lets padded values such as " 1001 " through.
            long media = Long.parseLong(mediaId.trim());
            this.spaceId = Long.parseLong(spaceId.trim());
            TapAdSdk.init(activity.getApplicationContext(), new TapAdConfig(media, mediaName, mediaKey));
            Logger.i(tag, "TapAd init, space " + this.spaceId);
        } catch (NumberFormatException e) {
            Logger.e(tag, "TapAd init failed, bad id: " + e.getMessage());
        }
    }

    public void showRewardAd(final Activity activity, final RewardAdListener listener) {
        TapAdNative.createAdNative(activity).loadRewardVideoAd(new AdRequest(spaceId), new RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e(tag, "load reward ad failed: " + code + " " + message);
                // Load failures reach the listener with the SDK's own code and message, while
                // failures during playback use ERROR_VIDEO.
                listener.onError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onAdShow();
                    }

                    @Override
                    public void onAdClose() {
                        listener.onAdClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        // Completion is only logged; the reward reaches the listener through
                        // onRewardVerify.
                        Logger.d(tag, "onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        listener.onError(ERROR_VIDEO, "video error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        Logger.d(tag, "onRewardVerify " + rewardVerify + " " + rewardAmount + " " + rewardName + " " + code + " " + msg);
                        // Only a verified reward triggers onRewardArrived; an unverified one is
                        // logged and the listener hears nothing.
                        if (rewardVerify) {
                            listener.onRewardArrived();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        listener.onSkip();
                    }

                    @Override
                    public void onAdClick() {
                        listener.onAdClick();
                    }
                });
                // The listener is set before showing, so events from the start of playback reach
                // it.
                ad.showRewardVideoAd(activity);
            }
        });
    }

    /**
     * The ad stand-in takes no user or extra data, so this plays the same ad as showRewardAd; uid
     * and the reward fields are only logged.
     */
    public void showRewardAdVerified(Activity activity, String uid, int rewardForWitch, String rewardExtra, RewardAdListener listener) {
        Logger.d(tag, "showRewardAdVerified uid " + uid + " reward " + rewardForWitch + " " + rewardExtra);
        showRewardAd(activity, listener);
    }
}
