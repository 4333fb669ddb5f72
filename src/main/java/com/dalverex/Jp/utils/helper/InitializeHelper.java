/*
 * Runs SDK start-up for a host Activity: it reads local settings and manifest meta-data, caches
 * device data in SdkConfig, fetches an OAID asynchronously and, in that callback, sends the init
 * request with one retry. A successful response is parsed into SharedPreferences, SdkConfig,
 * HttpConfig and the logger. It then starts TapV4Helper, the optional tracking helpers and
 * RewardAdManager, and may show an update dialog. start must run first, since it sets the activity
 * and spHelper that the response handlers use later. Every failure path ends in
 * CallbackManager.onInitFailed, and only a fully parsed code "1" response ends in onInitSuccess.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.UpdateDialog;
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.CrashHunter;
import com.dalverex.Jp.utils.DevUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.OAIdUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化配置帮助类
 */
public class InitializeHelper {

    /**
     * Becomes true only after a code "1" response has been fully applied; every failure path sets
     * it back to false.
     */
    private boolean initSucceeded = false;

    // SDK配置, 从 meta-data 中读取
    private String gameId = "";
    private String clientSecret = "";

    /**
     * Set by start and reused later by the response handlers for the toast, TapV4Helper, the
     * tracking helpers and the update dialog, so it holds the Activity from the latest start call.
     */
    private Activity activity;

    /**
     * Created in start; applyServerConfig writes to it, so the init response must not be handled
     * before start has run.
     */
    private SPHelper spHelper;

    private volatile static InitializeHelper instance = null;

    private InitializeHelper() {
    }

    /**
     * Double-checked locking: the volatile field makes the new object visible to other threads,
     * and the second null check inside the lock keeps concurrent first callers from building two
     * instances.
     */
    public static InitializeHelper getInstance() {
        if (InitializeHelper.instance == null) {
            synchronized (InitializeHelper.class) {
                if (InitializeHelper.instance == null) {
                    InitializeHelper.instance = new InitializeHelper();
                }
            }
        }
        return InitializeHelper.instance;
    }

    /**
     * Console and file output are switched together by one flag; the info line is written only
     * after Logger.init, so logging is already configured when it runs.
     */
    public void initLogger(Context context, boolean debugMode) {
        Logger.Config config = new Logger.Config();
        // 根据 enableLog 设置控制台打印
        config.enableConsole = debugMode;
        // 根据 enableLog 设置文件日志
        config.enableFile = debugMode;
        Logger.init(context, config);
        // 确保 Logger 初始化完成后才进行日志打印
        if (debugMode) {
            Logger.i("Logger init finish");
        }
    }

    /**
     * Order matters: spHelper must exist before the stored log flag is read, the logger must be
     * set up before the version is logged, and the meta-data, AES key and device config must be in
     * place before the OAID callback sends the init request.
     */
    public void start(Activity activity) {
        this.activity = activity;
        // 加载 OAID 相关的 native 库
        OAIdUtil.getInstance().loadNativeLibs(activity.getApplication());

        // 初始化崩溃收集
        CrashHunter.init(activity.getApplicationContext());

        // 初始化SharedPreferences
        spHelper = new SPHelper(activity, SPHelper.FILE_LOGIN_MEMORY); // SP相关工作必须在此调用之后开始

        // 先使用本地存储的配置, 如果没有则使用默认配置
        boolean debugMode = "1".equals(spHelper.get("enableLog", "1"));
        // The flag comes from the logSwitch value saved by the previous successful init, and
        // defaults to "1" on first run; e.g. a saved "0" keeps console and file logging off until
        // a new response calls Logger.updateEnableLog.
        SdkConfig.getInstance().setEnableLog(debugMode);

        // 初始化日志系统
        initLogger(activity, debugMode);

        // 记录版本信息
        final String SDK_VERSION = "1.9.4";
        spHelper.put("sdkVersion", SDK_VERSION);
        Logger.i("SdkVersion: " + SDK_VERSION);

        // 初始化 ifAuth 值
        String ifAuth = (String) spHelper.get("ifAuth", "");
        // Seeds "1" only when nothing is stored yet; a successful init response later overwrites
        // it with the server's ifAuth.
        if ("".equals(ifAuth)) {
            spHelper.put("ifAuth", "1");
        }

        gameId = DevUtil.getMetaData(activity, "dalverex_game_id"); // 从 meta-data 中取
        clientSecret = DevUtil.getMetaData(activity, "dalverex_client_secret");// 从 meta-data 中取
        // If either meta-data value is the empty string, start reports failure and stops before
        // the AES key, config caching and OAID lookup, so no init request is sent.
        if ("".equals(gameId) || "".equals(clientSecret)) {
            Logger.e("\u7531\u4e8e\u7f3a\u5c11\u5173\u952eSDK\u53c2\u6570\uff0c\u65e0\u6cd5\u6b63\u5e38\u521d\u59cb\u5316SDK\u3002\u8bf7\u68c0\u67e5\u63a5\u5165SDK\u914d\u7f6e\u53c2\u6570\u3002");
            CallbackManager.getInstance().onInitFailed();
            return;
        }

        // 初始化AES工具类
        AESUtil.setSecretKey(clientSecret);

        // 缓存设备及配置信息
        applySdkConfig(activity);

        // OAID 异步获取，在回调中执行 init 请求
        OAIdUtil.getInstance().getOAId(activity, new OAIdUtil.OAIdListener() {
            @Override
            public void onFinish(String oaid) {
                // OAID 获取完成后，设置到配置中
                SdkConfig.getInstance().setOAID(oaid);
                // The init request is sent only from here, so it always waits until the OAID
                // result has been stored in SdkConfig.
                Logger.d(SdkConfig.getInstance().toString());
                // 执行 init 请求并支持重试
                requestInitWithRetry();
            }
        });
    }

    /**
     * 缓存SDK初始化信息
     *
     * @param context activity
     */
    private void applySdkConfig(Context context) {
        // Copies manifest values and device details into shared configuration; HttpConfig.host is
        // set here from meta-data, which happens before the OAID callback makes the init request.
        SdkConfig.getInstance().setGameId(gameId);
        SdkConfig.getInstance().setClientSecret(clientSecret);
        HttpConfig.host = DevUtil.getMetaData(context, "dalverex_server_url");

        String tapClientId = DevUtil.getMetaData(context, "tap_client_id");
        String tapClientToken = DevUtil.getMetaData(context, "tap_client_token");
        Logger.d("tap_client_id = " + tapClientId);
        // token 不写入日志明文
        Logger.d("tap_client_token = " + (TextUtils.isEmpty(tapClientToken) ? "" : "***"));
        SdkConfig.getInstance().setTapClientId(tapClientId);
        SdkConfig.getInstance().setTapClientToken(tapClientToken);

        String macAddress = DevUtil.getMacAddress(context);
        String versionName = DevUtil.getVersionName(context);
        String androidId = DevUtil.getAndroidId(context);
        String systemModel = DevUtil.getSystemModel();
        String deviceBrand = DevUtil.getDeviceBrand();
        String systemVersion = DevUtil.getSystemVersion();
        SdkConfig.getInstance().setMacAddress(macAddress);
        SdkConfig.getInstance().setVersionName(versionName);
        SdkConfig.getInstance().setAndroidId(androidId);
        SdkConfig.getInstance().setSystemModel(systemModel);
        SdkConfig.getInstance().setDeviceBrand(deviceBrand);
        SdkConfig.getInstance().setSystemVersion(systemVersion);
    }

    /**
     * SDK初始化, 支持重试
     */
    private void requestInitWithRetry() {
        // Sends the init request and, on a network error, calls requestInitFinal once more. A
        // response with a non-"1" code is not retried; it goes straight to parseInitResponse.
        RequestHelper.requestInit(new BaseRequest.Callback() {
            @Override
            public void onResponse(String jsonRaw) {
                parseInitResponse(jsonRaw);
            }

            @Override
            public void onError(Call call, final Exception e) {
                // 失败重试一次
                requestInitFinal();
            }
        });
    }

    /**
     * Second and last attempt: a network error here logs the message and reports init failure, so
     * each start makes at most two requests.
     */
    private void requestInitFinal() {
        RequestHelper.requestInit(new BaseRequest.Callback() {
            @Override
            public void onResponse(String jsonRaw) {
                parseInitResponse(jsonRaw);
            }

            @Override
            public void onError(Call call, final Exception e) {
                Logger.e("\u521d\u59cb\u5316\u8bf7\u6c42\u65e0\u8fd4\u56de\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc: " + e.getMessage());
                // SDK初始化未成功
                initSucceeded = false;
                // 初始化失败
                CallbackManager.getInstance().onInitFailed();
            }
        });
    }

    /**
     * 解析SDK初始化响应
     *
     * @param jsonRaw 原始响应json
     */
    private void parseInitResponse(final String jsonRaw) {
        // Any JSONException, including a missing key inside applyServerConfig, lands in the catch
        // and reports failure; by then applyServerConfig may already have saved some settings.
        try {
            JSONObject object = new JSONObject(jsonRaw);
            String code = object.getString("code");
            // 先通过 code 判断请求是否成功
            if ("1".equals(code)) {
                // 储存配置数据
                JSONObject data = object.getJSONObject("data");
                applyServerConfig(data);

                // 初始化结束
                initSucceeded = true;
                // Runs after applyServerConfig returns, including when it returns early after
                // showing an update dialog.
                CallbackManager.getInstance().onInitSuccess();
            } else {
                // 失败则直接提示响应的 msg
                String msg = object.optString("msg", "\u521d\u59cb\u5316\u5931\u8d25");
                // Shows the server's msg, or a fixed fallback text when msg is absent.
                ToastUtil.show(activity, msg);
                // SDK初始化未成功
                initSucceeded = false;
                // 初始化失败
                CallbackManager.getInstance().onInitFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            initSucceeded = false;
            CallbackManager.getInstance().onInitFailed();
        }
    }

    /**
     * 应用服务端配置
     *
     * @param data init response data
     * @throws JSONException error
     */
    private void applyServerConfig(JSONObject data) throws JSONException {
        // Each getString throws JSONException on a missing key. These six are read before anything
        // is saved, so a gap here leaves preferences unchanged. A gap in later keys, such as
        // userProtocolUrl, comes after the saves and the logger update.
        String privacyPolicyNeedToShow = data.getString("show_privacy_policy"); // 是否需要隐私协议弹窗 1需要 否则不需要
        String showJifenText = data.getString("switchStatus");
        String ifAuth = data.getString("ifAuth");
        String debugMode = data.getString("logSwitch"); // 是否开启调试日志 1：开启
        final String agreePrivate = data.getString("agreePrivate");
        final String taptapLoginOpen = data.getString("taptapLoginSwitch");

        // 常用的配置先存入
        spHelper.put("show_privacy_policy", privacyPolicyNeedToShow);// 是否需要显示隐私协议弹窗
        spHelper.put("show_jifen", showJifenText);
        spHelper.put("ifAuth", ifAuth);
        // Saved for the next start, which reads enableLog before any response arrives.
        spHelper.put("enableLog", debugMode);
        spHelper.put("agreePrivate", agreePrivate);
        spHelper.put("taptapLoginSwitch", taptapLoginOpen);

        // 更新 SdkConfig 的状态
        final boolean newDebugMode = "1".equals(debugMode);
        // Applies the server log switch now to both SdkConfig and the running Logger.
        SdkConfig.getInstance().setEnableLog(newDebugMode);
        Logger.updateEnableLog(newDebugMode);

        // 用户协议和隐私协议
        HttpConfig.UserProtocolUrl = data.getString("userProtocolUrl");
        HttpConfig.PrivacyPolicyUrl = data.getString("privacyPolicyUrl");

        // 初始化 TapSDK
        if ("1".equals(taptapLoginOpen)) {
            Logger.d("Tap\u767b\u5f55\u5f00\u542f, \u7acb\u5373\u521d\u59cb\u5316");
            // TapV4Helper is initialized either way; the boolean tells it whether the login switch
            // is on.
            TapV4Helper.getInstance().init(activity, true);
        } else {
            Logger.d("Tap\u767b\u5f55\u5173\u95ed, \u5ef6\u8fdf\u521d\u59cb\u5316");
            TapV4Helper.getInstance().init(activity, false);
        }

        // 热云 SDK
        String ryAppKey = data.getString("ryAppKey");
        // An empty ryAppKey leaves this helper off. Otherwise the opened flag is set first,
        // because ReyunHelper.preInit and init return early unless SdkConfig reports it opened.
        if (!TextUtils.isEmpty(ryAppKey)) {
            SdkConfig.getInstance().setReyunOpened(true);
            ReyunHelper.getInstance().preInit(activity, ryAppKey);
            ReyunHelper.getInstance().init(activity, ryAppKey);
        }

        // DYJL SDK
        String jlAppId = data.getString("jlAppId");
        // Same pattern: a non-empty jlAppId marks the feature opened and initializes DYJLHelper.
        if (!TextUtils.isEmpty(jlAppId)) {
            SdkConfig.getInstance().setJLOpened(true);
            DYJLHelper.getInstance().initSDK(activity, jlAppId);
        }

        // Requests the ad configuration again on every successful init response.
        RewardAdManager.getInstance().init(activity);

        String tapAppId = data.getString("tapAppId");
        String forceUpdate = data.getString("forceUpdate");
        String versionIsNew = data.getString("versionIsNew");
        String packageUrl = data.getString("packageUrl");
        String updateDescription = data.getString("updateDescription");

        // A dialog appears only when versionIsNew is "0" and forceUpdate is "1" (forced) or "2"
        // (optional); a non-empty tapAppId is also passed to it. Example: forceUpdate "1" with
        // versionIsNew "1" shows nothing.
        if (tapAppId.equals("")) {

            if (forceUpdate.equals("1") && versionIsNew.equals("0")) {
                //强制更新
                UpdateDialog updateDialog = new UpdateDialog(activity);
                updateDialog.setForce(true);
                updateDialog.setContent(updateDescription);
                updateDialog.setPackageUrl(packageUrl);
                updateDialog.show();

                return;
            } else if (forceUpdate.equals("2") && versionIsNew.equals("0")) {
                //非强制更新
                UpdateDialog updateDialog = new UpdateDialog(activity);
                updateDialog.setForce(false);
                updateDialog.setContent(updateDescription);
                updateDialog.setPackageUrl(packageUrl);
                updateDialog.show();

                return;
            }

        } else {
            if (forceUpdate.equals("1") && versionIsNew.equals("0")) {
                //强制更新
                UpdateDialog updateDialog = new UpdateDialog(activity);
                updateDialog.setForce(true);
                updateDialog.setContent(updateDescription);
                updateDialog.setPackageUrl(packageUrl);
                updateDialog.setTapAppId(tapAppId);
                updateDialog.show();

                return;
            } else if (forceUpdate.equals("2") && versionIsNew.equals("0")) {
                //非强制更新
                UpdateDialog updateDialog = new UpdateDialog(activity);
                updateDialog.setForce(false);
                updateDialog.setContent(updateDescription);
                updateDialog.setPackageUrl(packageUrl);
                updateDialog.setTapAppId(tapAppId);
                updateDialog.show();

                return;
            }
        }

    }
}
