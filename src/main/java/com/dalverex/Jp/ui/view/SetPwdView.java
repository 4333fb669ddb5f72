/*
 * A login-dialog page that offers to set a password after a code login, then carries on with the
 * login whether the user sets one or skips. onClick sends OK to setPwd and skip to goOn, and
 * setPwd calls goOn only after the server accepts the password. goOn reads CurrentUserConfig: an
 * unverified user goes to the real-name page, which finishes the login itself; otherwise the
 * login-success callback fires and the dialog closes.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次验证码登录后的设置密码页面：设置或跳过后继续登录流程
 */
public class SetPwdView extends LinearLayout implements View.OnClickListener {
    private LoginDialog loginDialog;
    private Activity activity;

    private EditText pwdInput;
    private TextView okButton;
    private TextView skipButton;

    public SetPwdView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_set_pwd"), this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {
            setPwd();
        } else if (view == skipButton) {
            goOn();
        }
    }

    private void initViews() {
        pwdInput = findViewById(ResUtil.getId(getContext(), "id", "et_pwd"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        skipButton = findViewById(ResUtil.getId(getContext(), "id", "tv_skip"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, okButton, skipButton);

        okButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    private void setPwd() {
        // Trimmed, so a password of only spaces counts as empty and shows the empty-password tip.
        String pwd = pwdInput.getText().toString().trim();
        if (pwd.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_pwd_empty"));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("password", pwd);
        // The same set-password request the float window sends when an account has no password.
        RequestHelper.requestSetPwd(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "密码设置失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // Any code other than the string "1" keeps the user here with the server's
                    // msg, so they can retry or skip.
                    if ("1".equals(res.getString("code"))) {
                        ToastUtil.show(activity, "密码设置成功");
                        goOn();
                    } else {
                        ToastUtil.show(activity, res.optString("msg"));
                    }
                } catch (JSONException e) {
                    // An unparseable body is only logged; the page stays open, so skip still
                    // works.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The login goes on as after a code login: real-name entry when the user is not verified, else
     * success.
     */
    private void goOn() {
        if (!CurrentUserConfig.getInstance().isReal()) {
            loginDialog.goRealName();
            return;
        }
        // The dialog is dismissed only after the success callback, which receives the stored uid
        // and sign.
        CallbackManager.getInstance().onLoginSuccess(CurrentUserConfig.getInstance().getUid(),
                CurrentUserConfig.getInstance().getSign(), true);
        loginDialog.dismiss();
    }
}
