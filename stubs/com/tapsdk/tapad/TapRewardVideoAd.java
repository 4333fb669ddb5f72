// Stand-in for the TapADN reward-ad SDK's loaded ad (com.tapsdk.tapad.TapRewardVideoAd). Showing
// plays one complete view at once: onAdShow, onVideoComplete, onRewardVerify(true, ...), onAdClose.
package com.tapsdk.tapad;

import android.app.Activity;
import android.util.Log;

public class TapRewardVideoAd {

    private final long spaceId;
    private RewardAdInteractionListener listener;

    TapRewardVideoAd(long spaceId) {
        this.spaceId = spaceId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Log.i("TapRewardVideoAd", "show, space " + spaceId);
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, "reward", 0, "");
        listener.onAdClose();
    }
}
