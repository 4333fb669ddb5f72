/*
 * Adapts the DalverexSDK reward ad to the IZKAdManager contract. initAd stores the listener and
 * reports initialization two seconds later, and adShow opens a reward ad whose callbacks are
 * relayed to that stored listener. initAd must run before adShow, because every relay dereferences
 * mZkAdListener, which starts as null.
 */
package com.welrilio.channel.higamechannel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.listener.RewardAdListener;
import com.zk.chameleon.channel.ad.IZKAdManager;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.utils.LogUtil;

public class ZhangKunDalveRexAdChannelAPI extends IZKAdManager {

    /**
     * Set only by initAd and shared by the delayed init callback and all ad callbacks.
     */
    private ZKAdListener mZkAdListener = null;

    /**
     * Returns the app's label from PackageManager, or "" when its own package cannot be found.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return (String) pm.getApplicationLabel(appInfo);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void releaseAd() {

    }

    @Override
    public boolean isReady(Activity activity) {
        // Reports not-ready in every case; no SDK readiness query is made.
        return false;
    }

    @Override
    public void initAd(Context context, ZKAdListener adInitListener) {
        LogUtil.d("initAd:");
        mZkAdListener = adInitListener;
        // A Handler built with no looper binds to the calling thread's looper, so initAd must be
        // called on a thread that has one. onAdInited fires after 2000 ms without any SDK call.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mZkAdListener.onAdInited();
            }
        }, 2000);

    }

    @Override
    public void adShow(final Activity activity, String spaceid) {
        DalverexSDK.getInstance().openRewardAd(activity, new RewardAdListener() {
            @Override
            public void onAdShow() {
                mZkAdListener.onAdShow();
            }

            @Override
            public void onAdClick() {
                mZkAdListener.onAdClick();
            }

            @Override
            public void onRewardArrived() {
                // A fixed amount of 10 is reported whatever spaceid was passed; the SDK callback
                // carries no amount.
                mZkAdListener.onAdRewarded(10);
            }

            @Override
            public void onAdClose() {
                mZkAdListener.onAdClose();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Only the message is forwarded; the numeric code is dropped.
                mZkAdListener.onAdShowError(errorMsg);

            }

            @Override
            public void onSkip() {

            }
        });
    }

}
