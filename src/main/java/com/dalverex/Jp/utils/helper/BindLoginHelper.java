/*
 * Binds a role name to an account through a signed request and routes the server's answer to the
 * caller's listener through CallbackManager. On success it stores the user's uid, sign, token and
 * real-name state in CurrentUserConfig and reports register and login events to any enabled
 * analytics helpers. It then either sends the user to real-name verification, blocks them with an
 * age-limit dialog, or reports success.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.MD5Util;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindLoginHelper {

    public static void bind(Activity activity, String roleName, LoginListener loginListener) {
        // The listener is registered before the request is sent, so every later success or failure
        // callback below reaches it.
        CallbackManager.getInstance().setBindLoginListener(loginListener);
        HashMap<String, String> params = new HashMap<>();
        params.put("roleName", roleName);
        // The signature is made from the role name alone, together with a fixed key string.
        params.put("sign", MD5Util.createSign(roleName, "SIGN_KEY_PLACEHOLDER"));

        RequestHelper.requestBindLogin(params, new BaseRequest.Callback() {

            @Override
            public void onError(Call call, Exception e) {
                // A network failure is reported as "net error: " followed by the exception
                // message.
                CallbackManager.getInstance().onBindLoginFailed("net error: " + e.getMessage());
            }

            @Override
            public void onResponse(String responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    if ("1".equals(jsonObject.getString("code"))) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Each getter throws JSONException when its field is absent. Because all
                        // five are read before any setter runs, a missing field leaves
                        // CurrentUserConfig unchanged and ends in "json parse error".
                        boolean isReal = dataObject.getBoolean("isReal");
                        String uid = dataObject.getString("uid");
                        String sign = dataObject.getString("sign");
                        String accessToken = dataObject.getString("token");
                        String isNewUser = dataObject.getString("isLoginUser");
                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(sign);
                        CurrentUserConfig.getInstance().setAccessToken(accessToken);
                        CurrentUserConfig.getInstance().setReal(isReal);
                        // 热云采集
                        if (SdkConfig.getInstance().isReyunOpened()) {
                            // An isLoginUser value of "0" or "2" counts as a new registration,
                            // which is reported before the login event.
                            if (isNewUser.equals("0") || isNewUser.equals("2")) {
                                ReyunHelper.getInstance().reportRegister(uid);
                            }
                            ReyunHelper.getInstance().reportLoginSuccess(uid);
                        }
                        // 巨量采集
                        if (SdkConfig.getInstance().isJLOpened()) {
                            if (isNewUser.equals("0") || isNewUser.equals("2")) {
                                DYJLHelper.getInstance().onRegisterEvent(DYJLHelper.REGISTER_TYPE_ROLE);
                            }
                            DYJLHelper.getInstance().onLoginEvent(DYJLHelper.LOGIN_TYPE_ROLE);
                        }
                        // When the user is not real-name verified, the dialog opens at its
                        // real-name step and no callback fires here.
                        if (!isReal) {
                            LoginDialog loginDialog = new LoginDialog(activity);
                            loginDialog.show();
                            loginDialog.goRealNameFromBindLogin();
                        } else {
                            // age is read only after the user config is stored and the analytics
                            // events are sent. If it is missing, the failure callback comes after
                            // those side effects.
                            int age = dataObject.getInt("age");
                            // Only ages 1 to 17 are blocked. An age of 0 passes, as does 18: for
                            // example, age 0 skips the dialog and reaches onBindLoginSuccess.
                            if (age > 0 && age < 18) {
                                new LimitAgeDialog(activity).show();
                            } else {
                                CallbackManager.getInstance().onBindLoginSuccess(activity, uid, sign);
                            }
                        }
                    } else {
                        // optString yields an empty string when the response has no msg field.
                        String msg = jsonObject.optString("msg");
                        CallbackManager.getInstance().onBindLoginFailed(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().onBindLoginFailed("json parse error");
                }
            }
        });

    }



}
