/*
 * Phone-binding page shown inside FloatWindow. The player enters a phone number, requests a
 * verification code, then submits number and code. Both requests go through RequestHelper, and
 * their BaseRequest callbacks arrive on the main thread, so they can toast directly. A successful
 * bind, or the back text, switches the float window back through goSettingView.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗绑定手机页面
 */
public class FloatBindPhoneView extends LinearLayout implements View.OnClickListener {
    private FloatWindow floatWindow;
    private Activity activity;

    private TextView backText;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView okButton;

    public FloatBindPhoneView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_float_bind_phone"), this);
        initViews();
    }

    /**
     * One listener serves all three buttons, told apart by identity.
     */
    @Override
    public void onClick(View view) {
        if (view == backText) {
            floatWindow.goSettingView();
        } else if (view == getCodeButton) {
            getVerifyCode();
        } else if (view == okButton) {
            bindPhone();
        }
    }

    private void initViews() {
        backText = findViewById(ResUtil.getId(getContext(), "id", "tv_back"));
        phoneInput = findViewById(ResUtil.getId(getContext(), "id", "et_phone"));
        codeInput = findViewById(ResUtil.getId(getContext(), "id", "et_code"));
        getCodeButton = findViewById(ResUtil.getId(getContext(), "id", "tv_get_code"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backText, getCodeButton, okButton);

        backText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void getVerifyCode() {
        // The input is trimmed, so a number of only spaces counts as empty.
        String phone = phoneInput.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(activity, "请输入手机号");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The request carries a sign computed by MD5Util.createSign from the phone and a fixed
        // string, alongside the number itself.
        String sign = MD5Util.createSign(phone, "SIGN_SALT_PLACEHOLDER");
        params.put("sign", sign);

        // Whatever the server answers, its msg is toasted; a missing msg gives an empty toast, and
        // a non-JSON body is only printed.
        RequestHelper.requestPhoneCode(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "获取验证码失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    ToastUtil.show(activity, responseObj.optString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindPhone() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(activity, "请输入手机号");
            return;
        }
        // Phone and code are checked in that order, so an empty phone is reported first.
        String code = codeInput.getText().toString().trim();
        if (code.equals("")) {
            ToastUtil.show(activity, "请输入验证码");
            return;
        }

        // Unlike the code request, the bind request carries no sign.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);

        RequestHelper.requestBindPhone(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "绑定手机失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // getString turns a numeric code 1 into "1", so both 1 and "1" count as
                    // success; a body without code throws and is only printed.
                    if ("1".equals(responseObj.getString("code"))) {
                        ToastUtil.show(activity, "绑定手机成功");
                        // Only success leaves the page; on failure it stays so the player can fix
                        // the input.
                        floatWindow.goSettingView();
                    } else {
                        ToastUtil.show(activity, responseObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
