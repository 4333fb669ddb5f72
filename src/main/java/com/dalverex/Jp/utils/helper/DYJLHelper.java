/*
 * Wraps ByteDance's conversion SDK as a lazily created singleton that reports launch, register,
 * login, purchase and custom events. initSDK must run first, and only when SdkConfig has the
 * feature turned on. The shared initialized flag is set true only by the SDK's success callback.
 * Every reporting method returns silently while that flag is false, so events sent before
 * initialization finishes, or after a failed start, are dropped.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.utils.Logger;

import org.json.JSONObject;

public class DYJLHelper {

    // 注册：手机、角色、Tap
    public static final String REGISTER_TYPE_PHONE = "phone_register";
    /**
     * These type strings are passed through as given, to the register and login report methods.
     */
    public static final String REGISTER_TYPE_ROLE = "role_register";
    public static final String REGISTER_TYPE_TAP = "tap_register";

    // 登录：手机、角色、Tap
    public static final String LOGIN_TYPE_PHONE = "phone_login";
    public static final String LOGIN_TYPE_ROLE = "role_login";
    public static final String LOGIN_TYPE_TAP = "tap_login";

    private static final String tag = "DYJLHelper";

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private volatile static DYJLHelper instance;

    private DYJLHelper() {
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static DYJLHelper getInstance() {
        if (instance == null) {
            synchronized (DYJLHelper.class) {
                if (instance == null) {
                    instance = new DYJLHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only the lifecycle callbacks and the disabled path in initSDK change this flag; calling
     * initSDK does not set it by itself.
     */
    private boolean initialized = false;

    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity, String channel) {
        if (!SdkConfig.getInstance().isJLOpened()) {
            Logger.w(tag, "未开启");
            // Turning the feature off resets the flag, so an earlier successful start stops all
            // reporting.
            initialized = false;
            return;
        }
        Logger.i(tag, "initSDK...");
        try {
            BDConvertConfig config = new BDConvertConfig();
            // The SDK sends the launch event itself, so this class has no launch method.
            config.setAutoSendLaunchEvent(true);
            config.setPlaySessionEnable(true); // 开启playsession自生成功能
            config.setEnableOAID(true);
            // The OAID and Android ID come from SdkConfig through callbacks, instead of being
            // collected by the SDK.
            config.setCustomOaidCallback(
                    () -> SdkConfig.getInstance().getOAID()
            );
            config.setCustomAndroidIDCallback(
                    () -> SdkConfig.getInstance().getAndroidId()
            );
            config.setLifecycleCallback(new BDConvertLifecycleCallback() {

                @Override
                public void onInitSuccess() {
                    // From here on the report methods below stop returning early.
                    initialized = true;
                    Logger.i(tag, "onInitSuccess");
                }

                @Override
                public void onInitFailure(int errorCode, Throwable throwable) {
                    Logger.e(tag, "onInitFailure: " + errorCode, throwable);
                    initialized = false;
                }

                // 事件上报成功实现此方法
                @Override
                public void onEventSendSuccess(String stage, String event) {
                    Logger.i(tag, "onEventSendSuccess: " + stage + " - " + event);
                }

                // 事件上报失败实现此方法
                @Override
                public void onEventSendFailure(String stage, int errorCode, String event, Throwable throwable) {
                    Logger.e(tag, "onEventSendFailure: " + stage + " - errCode:" + errorCode + " - " + event, throwable);
                }

                /**
                 * SDK中出现错误时会触发该方法
                 * @param errCode 错误码
                 * @param throwable 捕获的错误信息
                 */
                @Override
                public void onOtherError(int errCode, Throwable throwable) {
                    Logger.e(tag, "onOtherError: " + errCode, throwable);
                }
            });
            // Initialization finishes asynchronously and reports its result through the lifecycle
            // callback set above.
            BDConvert.INSTANCE.init(activity, config, activity);
        } catch (Exception | Error e) {
            Logger.w(tag, "请检查是否集成巨量SDK", e);
        }
    }

    /**
     * 登录事件
     * 在玩家完成登录行为后，调用此方法向巨量引擎上报登录完成事件
     *
     * @param loginType 登录类型
     */
    public void onLoginEvent(String loginType) {
        if (!initialized) return;
        Logger.i(tag, "onLoginEvent: " + loginType);
        // The second argument marks the login as successful.
        ConvertReportHelper.onLoginEvent(loginType, true);
    }

    /**
     * 注册事件
     * 在玩家完成注册时，调用此方法向巨量引擎上报注册完成事件
     *
     * @param registerType 注册类型
     */
    public void onRegisterEvent(String registerType) {
        if (!initialized) return;
        Logger.i(tag, "onRegisterEvent: " + registerType);
        // The second argument marks the registration as successful.
        ConvertReportHelper.onEventRegister(registerType, true);
    }

    /**
     * 自定义事件1
     * 调用此方法向巨量引擎上报自定义事件
     *
     * @param eventType 事件名
     * @param params    参数内容
     */
    public void onCustomEvent(String eventType, JSONObject params) {
        if (!initialized) return;
        try {
            // Unlike the login, register and purchase reports, exceptions thrown by the SDK here
            // are caught and logged.
            ConvertReportHelper.onEventV3(eventType, params);
        } catch (Exception e) {
            Logger.e(tag, "自定义事件上报异常", e);
        }
    }

    /**
     * 自定义事件2（关键事件上报）
     * 以 game_addiction 事件上报，原事件名放在 origin_event 字段中
     *
     * @param eventType 原事件名
     */
    public void onKeyEvent(String eventType) {
        if (!initialized) return;
        try {
            JSONObject properties = new JSONObject();
            // Every key event goes out under one fixed event name. For example,
            // onKeyEvent("level_up") sends game_addiction with properties
            // {"origin_event":"level_up"}.
            properties.put("origin_event", eventType);
            ConvertReportHelper.onEventV3("game_addiction", properties);
        } catch (Exception e) {
            Logger.e(tag, "关键事件上报异常", e);
        }
    }

    /**
     * 购买事件上报
     *
     * @param orderId      订单号
     * @param contentName  内容名，一般填产品名称
     * @param contentId    内容ID，一般填产品ID
     * @param contentNum   内容数量 此次购买的数量
     * @param contentType  内容类型
     * @param currencyType 币种
     * @param hasPaid      是否已经成功付款
     * @param money        成交金额
     */
    public void onPurchaseEvent(String orderId, String contentName, String contentId, int contentNum, String contentType, String currencyType, boolean hasPaid, int money) {
        if (!initialized) return;
        Logger.i(tag, "onPurchaseEvent: skuName = " + contentName + ", skuId = " + contentId);
        // The amount and all other arguments are passed to the SDK unchanged, with no unit
        // conversion here.
        ConvertReportHelper.onEventPurchase(orderId, contentName, contentId, contentNum, contentType, currencyType, hasPaid, money);
    }

}
