// Stand-in for the Ocean Engine convert SDK entry (com.bytedance.ads.convert.BDConvert): init logs
// the set-up (and the launch event when asked) and reports success through the lifecycle callback.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    private static final String TAG = "BDConvert";

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config, Activity activity) {
        String oaid = config.isEnableOAID() && config.getCustomOaidCallback() != null ? config.getCustomOaidCallback().getOaid() : null;
        String androidId = config.getCustomAndroidIDCallback() != null ? config.getCustomAndroidIDCallback().getAndroidId() : null;
        Log.i(TAG, "init oaid " + oaid + " androidId " + androidId);
        if (config.isAutoSendLaunchEvent()) {
            Log.i(TAG, "launch event");
        }
        if (config.getLifecycleCallback() != null) {
            config.getLifecycleCallback().onInitSuccess();
        }
    }
}
