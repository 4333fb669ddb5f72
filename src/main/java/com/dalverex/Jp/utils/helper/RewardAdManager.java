/*
 * Gates rewarded-ad playback behind a configuration fetched from the server. init, called after
 * each successful SDK init, requests that config. Only a code 1 reply with all four ids non-empty
 * hands them to TapAdHelper.initAd and sets both flags. The show methods check the flags and
 * either forward to TapAdHelper or report an error code to the listener, so calls made before the
 * config arrives fail with 105.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.dalverex.Jp.listener.RewardAdListener;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdManager {
    private static final String tag = "RewardAdManager";
    private volatile static RewardAdManager instance = null;
    /**
     * Both flags start false and become true together, only after TapAdHelper.initAd returns; the
     * catch clears adEnabled.
     */
    private boolean adEnabled = false;
    private boolean adConfigured = false;

    private RewardAdManager() {

    }

    /**
     * Lazily created with double-checked locking on the class, so concurrent first calls share one
     * instance.
     */
    public static RewardAdManager getInstance() {
        if (RewardAdManager.instance == null) {
            synchronized (RewardAdManager.class) {
                if (RewardAdManager.instance == null) {
                    RewardAdManager.instance = new RewardAdManager();
                }
            }
        }
        return RewardAdManager.instance;
    }

    public void init(Activity activity) {
        Logger.d(tag, "init >>> AggregateAd");
        requestAdConfig(activity);
    }

    public void prepare(Activity activity) {

    }

    /**
     * adEnabled is checked first, so while neither flag is set the caller always gets 105; 104
     * needs adEnabled true with adConfigured false. Example: a code 1 config with an empty
     * withSpaceId leaves both false, giving a toast and onError(105).
     */
    public void showRewardAd(final Activity activity, RewardAdListener listener) {
        if (!adEnabled) {
            Logger.i(tag, "\u540e\u53f0\u5e7f\u544a\u529f\u80fd\u5173\u95ed");
            ToastUtil.show(activity, "\u5e7f\u544a\u672a\u5f00\u542f");
            listener.onError(105, "\u5e7f\u544a\u672a\u5f00\u542f");
            return;
        }
        if (!adConfigured) {
            Logger.i(tag, "\u5e7f\u544a\u914d\u7f6e\u9519\u8bef\u6216\u672a\u914d\u7f6e");
            ToastUtil.show(activity, "\u5e7f\u544a\u672a\u914d\u7f6e");
            listener.onError(104, "\u5e7f\u544a\u914d\u7f6e\u9519\u8bef\u6216\u672a\u914d\u7f6e");
            return;
        }
        TapAdHelper.getInstance().showRewardAd(activity, listener);
    }

    /**
     * Same gating as showRewardAd; uid, rewardForWitch and rewardExtra pass through unchanged to
     * TapAdHelper.showRewardAdVerified.
     */
    public void showRewardAdVerified(final Activity activity, String uid, int rewardForWitch, String rewardExtra, RewardAdListener listener) {
        if (!adEnabled) {
            Logger.i(tag, "\u540e\u53f0\u5e7f\u544a\u529f\u80fd\u5173\u95ed");
            ToastUtil.show(activity, "\u5e7f\u544a\u672a\u5f00\u542f");
            listener.onError(105, "\u5e7f\u544a\u672a\u5f00\u542f");
            return;
        }
        if (!adConfigured) {
            Logger.i(tag, "\u5e7f\u544a\u914d\u7f6e\u9519\u8bef\u6216\u672a\u914d\u7f6e");
            ToastUtil.show(activity, "\u5e7f\u544a\u672a\u914d\u7f6e");
            listener.onError(104, "\u5e7f\u544a\u914d\u7f6e\u9519\u8bef\u6216\u672a\u914d\u7f6e");
            return;
        }
        TapAdHelper.getInstance().showRewardAdVerified(activity, uid, rewardForWitch, rewardExtra, listener);
    }

    public void onDestroy() {

    }


    /**
     * A network error is only logged, so the flags keep their previous values.
     */
    private void requestAdConfig(Activity activity) {
        RequestHelper.requestJuheAdConfig(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, final Exception e) {
                Logger.e(tag, "\u5e7f\u544a\u914d\u7f6e\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef: " + e.getMessage());
            }

            @Override
            public void onResponse(String jsonRaw) {
                try {
                    // 获取响应数据
                    JSONObject object = new JSONObject(jsonRaw);
                    // A non-1 code logs the server msg; if msg is missing, getString throws and
                    // the catch handles it.
                    if (object.getInt("code") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        String withMediaId = data.getString("withMediaId");
                        String withMediaName = data.getString("withMediaName");
                        String withMediaKey = data.getString("withMediaKey");
                        String withSpaceId = data.getString("withSpaceId");
                        // All four values must be non-empty; otherwise nothing is initialized and
                        // the flags stay as they were.
                        if (!TextUtils.isEmpty(withMediaId)
                                && !TextUtils.isEmpty(withMediaName)
                                && !TextUtils.isEmpty(withMediaKey)
                                && !TextUtils.isEmpty(withSpaceId)
                        ) {
                            // 初始化广告
                            Logger.i(tag, "\u521d\u59cb\u5316Dirichlet\u805a\u5408\u5e7f\u544a");
                            TapAdHelper.getInstance().initAd(activity,  withMediaId, withMediaName, withMediaKey, withSpaceId);
                            // The flags are set after initAd, so an exception or a missing class
                            // thrown by initAd leaves them unset.
                            adConfigured = true;
                            adEnabled = true;
                        }
                    } else {
                        String msg = object.getString("msg");
                        Logger.e(tag, "\u5e7f\u544a\u914d\u7f6e\u8bf7\u6c42\u5931\u8d25\uff0cmsg: " + msg);
                    }
                } catch (JSONException | NoClassDefFoundError e) {
                    // Catching NoClassDefFoundError as well keeps a host app built without the ad
                    // library from crashing here.
                    e.printStackTrace();
                    adEnabled = false;
                    Logger.e(tag, "\u5e7f\u544a\u914d\u7f6ejson\u89e3\u6790\u5931\u8d25: " + e.getMessage());
                }
            }
        });
    }

}
