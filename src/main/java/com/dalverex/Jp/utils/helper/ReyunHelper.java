/*
 * Wraps the Tracking library behind an initialized flag. InitializeHelper marks the feature opened
 * in SdkConfig and then calls preInit and init. init sets the flag only when Tracking accepts the
 * parameters. Until then, every reporting or query method silently does nothing or returns an
 * empty string.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.Context;

import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.utils.Logger;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

public class ReyunHelper {

    private final static String tag = "ReyunHelper";
    /**
     * Set only by a successful init; preInit alone never sets it.
     */
    private boolean initialized = false;

    private volatile static ReyunHelper instance = null;

    private ReyunHelper() {
    }

    public static ReyunHelper getInstance() {
        if (ReyunHelper.instance == null) {
            synchronized (ReyunHelper.class) {
                if (ReyunHelper.instance == null) {
                    ReyunHelper.instance = new ReyunHelper();
                }
            }
        }
        return ReyunHelper.instance;
    }

    public void exitSdk() {
        if (!initialized) {
            return;
        }
        Tracking.exitSdk();
    }

    /**
     * Returns the empty string until init has succeeded.
     */
    public String getDeviceId() {
        if (!initialized) {
            return "";
        }
        return Tracking.getDeviceId();
    }

    /**
     * Returns early unless SdkConfig says the feature is opened. Catching Error as well as
     * Exception means a missing library is only logged and does not crash the host.
     */
    public void init(Activity activity, String appKey) {
        if (!SdkConfig.getInstance().isReyunOpened()) {
            Logger.w(tag, "\u672a\u5f00\u542f");
            return;
        }
        try {
            Logger.i(tag, "\u70ed\u4e91\u521d\u59cb\u5316");
            InitParameters initParameters = new InitParameters();
            initParameters.appKey = appKey;
            // The channel id is fixed; only the app key varies.
            initParameters.channelId = "_default_";
            Tracking.initWithKeyAndChannelId(activity.getApplication(), initParameters);
            initialized = true;
        } catch (Exception | Error e) {
            Logger.w(tag, "\u8bf7\u68c0\u67e5\u662f\u5426\u96c6\u6210\u70ed\u4e91SDK", e);
        }
    }

    public void preInit(Context context, String appKey) {
        if (!SdkConfig.getInstance().isReyunOpened()) {
            return;
        }
        try {
            Logger.i(tag, "\u70ed\u4e91\u9884\u521d\u59cb\u5316");
            // Failures here are only logged, and the initialized flag is left untouched.
            Tracking.preInit(context.getApplicationContext(), appKey);
        } catch (Exception | Error e) {
            Logger.w(tag, "\u8bf7\u68c0\u67e5\u662f\u5426\u96c6\u6210\u70ed\u4e91SDK", e);
        }
    }

    /**
     * Does nothing before a successful init, so login events sent earlier are dropped, not queued.
     */
    public void reportLoginSuccess(String accountId) {
        if (!initialized) {
            return;
        }
        Logger.i(tag, "\u767b\u5f55\u4e8b\u4ef6\u4e0a\u62a5");
        Tracking.setLoginSuccessBusiness(accountId);
    }

    public void reportRegister(String accountId) {
        if (!initialized) {
            return;
        }
        Logger.i(tag, "\u6ce8\u518c\u4e8b\u4ef6\u4e0a\u62a5");
        Tracking.setRegisterWithAccountID(accountId);
    }
}
