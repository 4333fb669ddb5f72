/*
 * Shows the floating window's account settings page, which holds the phone binding, password,
 * real-name details and protocol links. initViews wires up the rows, hides rows by default and
 * then calls getSettingData. That method asynchronously fills in the masked name, ID card and
 * phone and records whether a phone and a password exist. onClick reads that recorded state to
 * choose between the bind and rebind pages and to tell the password page whether a password is
 * already set. Until the user-info response arrives, the recorded state keeps its defaults of
 * false and empty.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗设置页面
 */
public class FloatSettingView extends LinearLayout implements View.OnClickListener {
    private FloatWindow floatWindow;
    private Activity activity;
    /**
     * Set from the server's isPassword field and passed on to the change-password page.
     */
    private boolean hasPassword = false;

    private ImageView backIcon;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout changePwdLayout;
    private RelativeLayout userProtocolLayout;
    private RelativeLayout privacyProtocolLayout;
    private TextView realNameInfoText;
    private TextView phoneTagText;
    private TextView phoneNumText;
    private TextView pwdTagText;

    /**
     * hasBoundPhone and boundPhone are written only on the UI thread after a successful user-info
     * response, and boundPhone is passed to the rebind page.
     */
    private boolean hasBoundPhone = false;
    private String boundPhone = "";

    /**
     * Preference store for the login-memory file, read once in initViews for the privacy-link
     * switch.
     */
    private final SPHelper spHelper;

    public FloatSettingView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        int layoutId = ResUtil.getLayoutId(activity, "hg_float_setting");
        LayoutInflater.from(activity).inflate(layoutId, this);
        // Must be created before initViews, which reads the privacy-policy setting from it.
        this.spHelper = new SPHelper(activity, SPHelper.FILE_LOGIN_MEMORY);
        initViews();
    }

    /**
     * Requests the user's info and applies it on the UI thread. A JSON error or a non-1 code
     * leaves every text and flag unchanged.
     */
    private void getSettingData() {
        RequestHelper.requestUserInfo(new BaseRequest.Callback() {
            // A failed request leaves the page in its initial state, with the password row hidden
            // and the bind row leading to the bind-phone page.
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                final String mobile, isPassword, name, idCard;
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // All four fields are read with getString, so a missing field throws before
                    // any UI update and the page keeps its defaults.
                    if (1 == responseObj.getInt("code")) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        mobile = dataObj.getString("mobile");
                        isPassword = dataObj.getString("isPassword");

                        name = dataObj.getString("name");
                        idCard = dataObj.getString("idCard");

                        // View and field updates run on the UI thread, which also keeps the flags
                        // in step with the clicks that read them.
                        activity.runOnUiThread(() -> {
                            realNameInfoText.setText(String.format("%s %s", DalverexTextUtil.insensitiveName(name), DalverexTextUtil.insensitiveIdCard(idCard)));
                            // An empty mobile means no phone is bound, and the password row stays
                            // hidden in that case.
                            if (mobile.equals("")) {
                                phoneTagText.setText("绑定手机");
                                changePwdLayout.setVisibility(GONE);
                                hasBoundPhone = false;
                            } else {
                                changePwdLayout.setVisibility(VISIBLE);
                                phoneTagText.setText("换绑手机");
                                phoneNumText.setText(DalverexTextUtil.insensitivePhoneNumber(mobile));
                                hasBoundPhone = true;
                                boundPhone = mobile;
                            }

                            // Only "1" counts as having a password, and any other value sets the
                            // row up as set-password.
                            if (isPassword.equals("1")) {
                                pwdTagText.setText("修改密码");
                                hasPassword = true;
                            } else {
                                pwdTagText.setText("设置密码");
                                hasPassword = false;
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The back button returns to the main menu rather than closing the window.
        if (view == backIcon) {
            floatWindow.goMainView();
        } else if (view == userProtocolLayout) {
            try {
                Intent userProtocolIntent = new Intent(activity, ProtocolActivity.class);
                // ProtocolActivity receives the page address as the "url" extra, and a failure to
                // start it is only logged.
                userProtocolIntent.putExtra("url", HttpConfig.UserProtocolUrl);
                activity.startActivity(userProtocolIntent);

            } catch (Exception e) {
                Logger.e("跳转协议页面发生错误!");
                e.printStackTrace();
            }
        } else if (view == privacyProtocolLayout) {
            try {
                Intent privacyPolicyIntent = new Intent(activity, ProtocolActivity.class);
                privacyPolicyIntent.putExtra("url", HttpConfig.PrivacyPolicyUrl);
                activity.startActivity(privacyPolicyIntent);

            } catch (Exception e) {
                Logger.e("跳转协议页面发生错误!");
                e.printStackTrace();
            }
        } else if (view == bindPhoneLayout) {
            // With a bound phone, the current number goes to the rebind page so it can be verified
            // first.
            if (hasBoundPhone) {
                floatWindow.goUnbindPhoneView(boundPhone);
            } else {
                floatWindow.goBindPhoneView();
            }
        } else if (view == changePwdLayout) {
            // The password page is told whether to change an existing password or set a new one.
            floatWindow.goChangePwdView(hasPassword);
        }
    }

    private void initViews() {
        backIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        bindPhoneLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_bind_phone"));
        changePwdLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_change_pwd"));
        userProtocolLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_user_protocol"));
        privacyProtocolLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_privacy_protocol"));
        realNameInfoText = findViewById(ResUtil.getId(getContext(), "id", "tv_real_name_info"));
        phoneTagText = findViewById(ResUtil.getId(getContext(), "id", "tv_phone_tag"));
        phoneNumText = findViewById(ResUtil.getId(getContext(), "id", "tv_phone_num"));
        pwdTagText = findViewById(ResUtil.getId(getContext(), "id", "tv_pwd_tag"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backIcon, bindPhoneLayout, changePwdLayout, userProtocolLayout, privacyProtocolLayout);

        backIcon.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        userProtocolLayout.setOnClickListener(this);
        privacyProtocolLayout.setOnClickListener(this);

        // 初始化后隐藏修改密码布局（没有手机号状态下）
        changePwdLayout.setVisibility(GONE);

        //判断是否开启隐私政策链接按钮
        String showPrivacyPolicy = (String) spHelper.get("show_privacy_policy", "");
        // The protocol rows appear only when the stored value is exactly "1", and a missing key
        // reads as "" and hides both.
        if (!showPrivacyPolicy.equals("1")) {
            userProtocolLayout.setVisibility(GONE);
            privacyProtocolLayout.setVisibility(GONE);
        }

        // Runs last, so the response can only update views that have already been looked up.
        getSettingData();
    }
}
