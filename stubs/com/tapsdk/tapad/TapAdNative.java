// Stand-in for the TapADN reward-ad SDK's loader (com.tapsdk.tapad.TapAdNative). Loading before
// TapAdSdk.init answers onError(-1, "not initialized"); after it, the ad is handed over at once.
package com.tapsdk.tapad;

import android.content.Context;
import android.util.Log;

public class TapAdNative {

    public static final int ERROR_NOT_INITIALIZED = -1;

    private TapAdNative() {
    }

    public static TapAdNative createAdNative(Context context) {
        return new TapAdNative();
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        if (!TapAdSdk.isInitialized()) {
            listener.onError(ERROR_NOT_INITIALIZED, "not initialized");
            return;
        }
        Log.i("TapAdNative", "load reward ad, space " + request.getSpaceId());
        listener.onRewardVideoAdLoad(new TapRewardVideoAd(request.getSpaceId()));
    }
}
