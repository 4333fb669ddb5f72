/*
 * Asks the server through RequestHelper.requestOpenServer whether to hold the player at an opening
 * notice, and parses the JSON answer in the callback. Code "1" stores openTime, content and
 * jumpUrl in the singleton and reports data.openServer. Any other code reports msg, and malformed
 * JSON reports "json parse error". CallbackManager reads the getters right after onSuccess to
 * build OpenServerDialog.
 */
package com.dalverex.Jp.config;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开服检查: asks the server whether the player must still wait for the server to open, and keeps
 * openTime, content and jumpUrl of the last answer for OpenServerDialog.
 */
public class OpenServerConfig {

    public interface ReqOpenServerConfigCallback {
        /** openServer true: the server is not open yet, show the waiting dialog */
        void onSuccess(boolean openServer);

        void onError(String err);
    }

    private volatile static OpenServerConfig instance = null;

    /**
     * Values from the most recent answer with code "1"; they start at 0 and "".
     */
    private long openTime = 0;
    private String content = "";
    private String jumpUrl = "";

    private OpenServerConfig() {
    }

    public static OpenServerConfig getInstance() {
        if (OpenServerConfig.instance == null) {
            synchronized (OpenServerConfig.class) {
                if (OpenServerConfig.instance == null) {
                    OpenServerConfig.instance = new OpenServerConfig();
                }
            }
        }
        return OpenServerConfig.instance;
    }

    public long getOpenTime() {
        return openTime;
    }

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * The uid travels in the request's common fields.
     */
    public void checkOpenServerDialog(String uid, final ReqOpenServerConfigCallback callback) {
        RequestHelper.requestOpenServer(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // getMessage() may be null, which gives "net error: null".
                callback.onError("net error: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On Android, getString also turns a numeric 1 into "1", so either form
                    // matches; a missing code throws and ends up as the parse error.
                    if ("1".equals(object.getString("code"))) {
                        JSONObject data = object.getJSONObject("data");
                        // optLong gives 0 and optString "" for a missing key, so these three lines
                        // never throw.
                        openTime = data.optLong("openTime");
                        content = data.optString("content");
                        jumpUrl = data.optString("jumpUrl");
                        // getBoolean throws when openServer is missing or not a boolean; the three
                        // fields above are already overwritten by then, and the caller gets the
                        // parse error.
                        callback.onSuccess(data.getBoolean("openServer"));
                    } else {
                        callback.onError(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    callback.onError("json parse error");
                }
            }
        });
    }
}
