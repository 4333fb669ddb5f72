// Stand-in for the TapADN reward-ad SDK's init (com.tapsdk.tapad.TapAdSdk): keeps the config;
// loading an ad needs it.
package com.tapsdk.tapad;

import android.content.Context;
import android.util.Log;

public class TapAdSdk {

    private static volatile TapAdConfig config;

    public static void init(Context context, TapAdConfig tapAdConfig) {
        config = tapAdConfig;
        Log.i("TapAdSdk", "init media " + tapAdConfig.getMediaId() + " " + tapAdConfig.getMediaName());
    }

    static boolean isInitialized() {
        return config != null;
    }
}
