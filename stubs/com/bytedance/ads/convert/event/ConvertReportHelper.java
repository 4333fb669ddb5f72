// Stand-in for the Ocean Engine convert SDK's event reporter (com.bytedance.ads.convert.event):
// each event is written to the log.
package com.bytedance.ads.convert.event;

import android.util.Log;

import org.json.JSONObject;

public class ConvertReportHelper {

    private static final String TAG = "ConvertReportHelper";

    public static void onLoginEvent(String type, boolean success) {
        Log.i(TAG, "login " + type + " " + success);
    }

    public static void onEventRegister(String type, boolean success) {
        Log.i(TAG, "register " + type + " " + success);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    /**
     * Only logs the purchase; nothing is sent to the ad platform, whereas the real SDK reports the
     * conversion.
     */
    public static void onEventPurchase(String orderId, String contentName, String contentId, int contentNum, String contentType, String currencyType, boolean hasPaid, int money) {
        Log.i(TAG, "purchase " + orderId + " " + contentName + " " + contentId + " x" + contentNum + " " + contentType + " " + money + " " + currencyType + " paid " + hasPaid);
    }
}
