/*
 * Builds and sends every SDK request; each public method maps to one HttpConfig path and passes
 * its params, or none, to post. post merges the common fields from SdkConfig and CurrentUserConfig
 * with the caller's params in a key-sorted TreeMap. It joins them as key=value pairs, appends the
 * client secret, and stores the MD5 as sdkSign before BaseRequest.post sends the map. The
 * signature covers every sent field except sdkSign itself, so client and server must build the
 * same string, with any null turned into "".
 */
package com.dalverex.Jp.net;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 所有接口请求. Every request posts the caller's fields plus the common fields to
 * HttpConfig.host + path, signed with sdkSign.
 */
public class RequestHelper {

    /**
     * Sent as sdkVersion with every request and covered by the signature.
     */
    private static final String SDK_VERSION = "1.9.4";

    /**
     * Common fields first, then the caller's own (a caller's "uid" or "sign" is kept as given).
     * sdkSign = md5(k1=v1&k2=v2... sorted by key + clientSecret).
     */
    private static void post(String path, HashMap<String, String> params, BaseRequest.Callback callback) {
        SdkConfig sdk = SdkConfig.getInstance();
        CurrentUserConfig user = CurrentUserConfig.getInstance();
        // TreeMap sorts keys in String order, which fixes the order of the signed string:
        // androidId comes before brand, which comes before gameId. A key starting with an
        // uppercase letter would sort before all lowercase ones.
        TreeMap<String, String> fields = new TreeMap<>();
        put(fields, "gameId", sdk.getGameId());
        put(fields, "uid", user.getUid());
        put(fields, "token", user.getAccessToken());
        put(fields, "oaid", sdk.getOAID());
        put(fields, "androidId", sdk.getAndroidId());
        put(fields, "mac", sdk.getMacAddress());
        put(fields, "model", sdk.getSystemModel());
        put(fields, "brand", sdk.getDeviceBrand());
        put(fields, "osVersion", sdk.getSystemVersion());
        put(fields, "versionName", sdk.getVersionName());
        put(fields, "sdkVersion", SDK_VERSION);
        // Whole seconds, e.g. 12345678 ms becomes "12345".
        put(fields, "time", String.valueOf(System.currentTimeMillis() / 1000));
        // A null map adds nothing; because put replaces by key, a caller field named like a common
        // one, e.g. token, takes its place in both the sent and the signed fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(fields, entry.getKey(), entry.getValue());
            }
        }
        // Values are joined raw, neither escaped nor URL-encoded, e.g. {brand=X, gameId=7,
        // oaid=""} gives "brand=X&gameId=7&oaid=".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // The separator goes before every pair but the first, so the string has no leading or
            // trailing '&'.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // A null secret is treated as "", so the concatenation never appends the text "null".
        String secret = sdk.getClientSecret() == null ? "" : sdk.getClientSecret();
        // Added after the string is built, so sdkSign is sent but is not part of what it signs.
        fields.put("sdkSign", MD5Util.md5Sign(sb.toString() + secret));
        // host is read on every call, so a later change to HttpConfig.host applies to all
        // following requests.
        BaseRequest.post(HttpConfig.host + path, fields, callback);
    }

    private static void put(Map<String, String> fields, String key, String value) {
        // Null becomes "", so neither the map nor the signed string holds null or the text "null".
        fields.put(key, value == null ? "" : value);
    }

    /**
     * Sends only the common fields; uid and token are whatever CurrentUserConfig holds, "" before
     * login.
     */
    public static void requestInit(BaseRequest.Callback callback) {
        post(HttpConfig.INIT, null, callback);
    }

    public static void requestJuheAdConfig(BaseRequest.Callback callback) {
        post(HttpConfig.AD_CONFIG, null, callback);
    }

    /**
     * Method names differ from the path constants here (phone code uses SEND_CODE, phone login
     * uses CODE_LOGIN), so check HttpConfig when tracing a request.
     */
    public static void requestPhoneCode(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.SEND_CODE, params, callback);
    }

    public static void requestPhoneLogin(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.CODE_LOGIN, params, callback);
    }

    public static void requestPwdLogin(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.PWD_LOGIN, params, callback);
    }

    public static void requestTapLogin(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.TAP_LOGIN, params, callback);
    }

    public static void requestBindLogin(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.BIND_LOGIN, params, callback);
    }

    public static void requestVerifyPhone(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.VERIFY_PHONE, params, callback);
    }

    public static void requestUserInfo(BaseRequest.Callback callback) {
        post(HttpConfig.USER_INFO, null, callback);
    }

    public static void requestSetPwd(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.SET_PWD, params, callback);
    }

    public static void requestChangePwd(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.CHANGE_PWD, params, callback);
    }

    public static void requestForgetPwd(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.FORGET_PWD, params, callback);
    }

    public static void requestRealName(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.REAL_NAME, params, callback);
    }

    public static void requestBindPhone(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.BIND_PHONE, params, callback);
    }

    public static void requestProductInfo(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.PRODUCT_INFO, params, callback);
    }

    public static void requestSelectPayDitch(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.PAY_CREATE, params, callback);
    }

    public static void requestCheckOrder(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.CHECK_ORDER, params, callback);
    }

    public static void requestSelectRole(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.SELECT_ROLE, params, callback);
    }

    public static void requestUpdateGameTime(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.GAME_TIME, params, callback);
    }

    public static void requestInviteReview(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.INVITE_REVIEW, params, callback);
    }

    public static void requestGiftCode(BaseRequest.Callback callback) {
        post(HttpConfig.GIFT_CODE, null, callback);
    }

    public static void requestDailySignIn(BaseRequest.Callback callback) {
        post(HttpConfig.DAILY_SIGN_IN, null, callback);
    }

    /**
     * Fire and forget: the answer is not read.
     */
    public static void requestHideDailySignInToday() {
        post(HttpConfig.HIDE_DAILY_SIGN_IN, null, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }

    public static void requestWeCom(HashMap<String, String> params, BaseRequest.Callback callback) {
        post(HttpConfig.WE_COM, params, callback);
    }

    public static void requestVipCustomerConfig(BaseRequest.Callback callback) {
        post(HttpConfig.VIP_CUSTOMER, null, callback);
    }

    /**
     * OpenServerConfig parses this call's answer; the request itself adds no fields of its own.
     */
    public static void requestOpenServer(BaseRequest.Callback callback) {
        post(HttpConfig.OPEN_SERVER, null, callback);
    }

    public static void requestCustomerInfo(BaseRequest.Callback callback) {
        post(HttpConfig.FLOAT_CUSTOMER, null, callback);
    }

    public static void requestFuliInfo(BaseRequest.Callback callback) {
        post(HttpConfig.FLOAT_FULI, null, callback);
    }
}
