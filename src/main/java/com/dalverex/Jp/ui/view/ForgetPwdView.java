/*
 * A login-dialog page that resets a password using a phone number and an SMS code. onClick sends
 * the back button to the phone-password login, the code button to getVerifyCode and the OK button
 * to resetPwd. getVerifyCode needs only the phone and sends it with a sign. resetPwd needs the
 * phone, the code and the new password, and on success returns to the phone-password login so the
 * user can sign in again. Both requests report a network failure with a toast.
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
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面：手机号、验证码、新密码
 */
public class ForgetPwdView extends LinearLayout implements View.OnClickListener {
    private LoginDialog loginDialog;
    private Activity activity;

    private TextView backText;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;
    private TextView getCodeButton;
    private TextView okButton;

    public ForgetPwdView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_forget_pwd"), this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view == backText) {
            loginDialog.goPhonePwdLogin();
        } else if (view == getCodeButton) {
            getVerifyCode();
        } else if (view == okButton) {
            resetPwd();
        }
    }

    private void initViews() {
        backText = findViewById(ResUtil.getId(getContext(), "id", "tv_back"));
        phoneInput = findViewById(ResUtil.getId(getContext(), "id", "et_phone"));
        codeInput = findViewById(ResUtil.getId(getContext(), "id", "et_code"));
        pwdInput = findViewById(ResUtil.getId(getContext(), "id", "et_pwd"));
        getCodeButton = findViewById(ResUtil.getId(getContext(), "id", "tv_get_code"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backText, getCodeButton, okButton);

        backText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Only the phone is checked here, and the response code is never read, so the server's msg is
     * shown as it is whether or not a code was sent.
     */
    private void getVerifyCode() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The sign is built from the trimmed phone, so it matches exactly the mobile value put
        // just above.
        String sign = MD5Util.createSign(phone, "YOUR_PHONE_SIGN_KEY");
        params.put("sign", sign);
        RequestHelper.requestPhoneCode(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "获取验证码失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                // A body that is not JSON is only logged, and the user sees no toast.
                try {
                    JSONObject res = new JSONObject(response);
                    ToastUtil.show(activity, res.optString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fields are checked in screen order and the first empty one stops the request with its own
     * tip; e.g. an empty phone with a filled code shows only the phone tip.
     */
    private void resetPwd() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (code.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_verify_code_empty"));
            return;
        }
        String pwd = pwdInput.getText().toString().trim();
        if (pwd.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_pwd_empty"));
            return;
        }

        // Unlike the code request, this request carries no sign.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", pwd);
        RequestHelper.requestForgetPwd(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "重置密码失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // code must be the string "1"; any other value keeps the user on this page and
                    // shows the server's msg.
                    if ("1".equals(res.getString("code"))) {
                        ToastUtil.show(activity, "密码重置成功，请重新登录");
                        // Returns to the same page as the back button, so the dialog stays open
                        // after a reset.
                        loginDialog.goPhonePwdLogin();
                    } else {
                        ToastUtil.show(activity, res.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
