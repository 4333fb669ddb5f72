// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk.Tracking): init keeps the key and a
// device id it makes; every event is written to the log.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Tracking {

    private static final String TAG = "Tracking";
    private static String appKey;
    private static String deviceId = "";

    public static void preInit(Context context, String key) {
        appKey = key;
        Log.i(TAG, "preInit " + key);
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        appKey = parameters.appKey;
        deviceId = UUID.randomUUID().toString();
        Log.i(TAG, "init " + appKey + " channel " + parameters.channelId + " deviceId " + deviceId);
    }

    public static void exitSdk() {
        Log.i(TAG, "exitSdk");
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i(TAG, "login " + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "register " + accountId);
    }
}
