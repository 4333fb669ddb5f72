// Stand-in for the TapTap SDK's init (com.taptap.sdk.core.TapTapSdk): keeps the options and logs.
package com.taptap.sdk.core;

import android.content.Context;
import android.util.Log;

public class TapTapSdk {

    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
        Log.i("TapTapSdk", "init clientId " + sdkOptions.getClientId());
    }
}
