package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.Context;

import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.utils.Logger;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.review.TapTapReview;

/**
 * TapTap SDK (v4) 帮助类: set up with SdkConfig's client id and token, at once or on first use.
 */
public class TapV4Helper {
    private static final String tag = "TapV4Helper";

    private volatile static TapV4Helper instance = null;

    private Context context;
    private boolean hasInit = false;

    private TapV4Helper() {
    }

    public static TapV4Helper getInstance() {
        if (TapV4Helper.instance == null) {
            synchronized (TapV4Helper.class) {
                if (TapV4Helper.instance == null) {
                    TapV4Helper.instance = new TapV4Helper();
                }
            }
        }
        return TapV4Helper.instance;
    }

    /**
     * @param now true sets the SDK up at once; false only keeps the context, and openReview sets
     *            it up when first needed.
     */
    public void init(Activity activity, boolean now) {
        this.context = activity.getApplicationContext();
        if (now) {
            initSdk();
        }
    }

    private void initSdk() {
        if (hasInit) {
            return;
        }
        TapTapSdkOptions options = new TapTapSdkOptions(SdkConfig.getInstance().getTapClientId(), SdkConfig.getInstance().getTapClientToken());
        TapTapSdk.init(context, options);
        hasInit = true;
        Logger.i(tag, "TapSDK init finish");
    }

    public boolean isHasInit() {
        return hasInit;
    }

    public void openReview(Activity activity, String appId) {
        if (!hasInit) {
            if (context == null) {
                context = activity.getApplicationContext();
            }
            initSdk();
        }
        TapTapReview.openReview(activity, appId);
    }
}
