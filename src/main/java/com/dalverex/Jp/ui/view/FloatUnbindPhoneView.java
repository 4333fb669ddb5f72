/*
 * Verifies the currently bound phone with an SMS code before moving on to binding a new number.
 * The user first taps get-code, which swaps that button for the confirm button and requests a code
 * for the given phone. VerifyCodeView reports a complete entry into inputCode, and confirm sends
 * the phone, code and a signature to the verify endpoint. On success the window moves to the
 * bind-phone page, and otherwise the server's message is shown.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗换绑手机页面
 */
public class FloatUnbindPhoneView extends LinearLayout implements View.OnClickListener {
    private FloatWindow floatWindow;
    private Activity activity;
    private ImageView backIcon;
    private TextView phoneText;
    private TextView getCodeButton;
    private TextView okButton;
    private VerifyCodeView codeView;

    /**
     * The bound number handed over by the settings page. It is sent in both requests and masked
     * for display.
     */
    private String phone;
    /**
     * Stays empty until the code view reports a complete entry, and then holds the last complete
     * entry.
     */
    private String inputCode = "";

    public FloatUnbindPhoneView(Activity activity, FloatWindow floatWindow, String phone) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        this.phone = phone;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_unbind_phone"), this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view == backIcon) {
            floatWindow.goSettingView();
        } else if (view == getCodeButton) {
            // The buttons are swapped before the request is sent, so the confirm button appears
            // even if the code request fails.
            okButton.setVisibility(VISIBLE);
            getCodeButton.setVisibility(GONE);

            getVerifyCode();
        } else if (view == okButton) {
            verifyPhone();
        }
    }

    private void initViews() {
        backIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        phoneText = findViewById(ResUtil.getId(getContext(), "id", "tv_phone"));
        getCodeButton = findViewById(ResUtil.getId(getContext(), "id", "tv_get_code"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        codeView = findViewById(ResUtil.getId(getContext(), "id", "vcv_code"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backIcon, getCodeButton, okButton);

        backIcon.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        okButton.setVisibility(GONE);
        getCodeButton.setVisibility(VISIBLE);

        // With an empty number, the phone text keeps its layout default.
        if (!"".equals(phone)) {
            phoneText.setText(DalverexTextUtil.insensitivePhoneNumber(phone));
        }

        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Copies the code only on completion, so a partly typed code never reaches
                // verifyPhone.
                inputCode = codeView.getEditContent();
            }

            @Override
            public void invalidContent() {

            }
        });
    }

    /**
     * Requests an SMS code for the bound phone. The same sign is built here and in verifyPhone
     * from the phone and a constant second argument.
     */
    private void getVerifyCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        String sign = MD5Util.createSign(phone, "SIGN_SALT_PLACEHOLDER");
        params.put("sign", sign);

        RequestHelper.requestPhoneCode(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "获取验证码失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String message = responseObj.getString("msg");
                    // The server's msg is shown whatever the result code is, so success and
                    // refusal look alike here.
                    ToastUtil.show(activity, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void verifyPhone() {
        // Blocks verification until a complete code has been entered.
        if (inputCode.equals("")) {
            ToastUtil.show(activity, "请输入验证码");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", inputCode);
        String sign = MD5Util.createSign(phone, "SIGN_SALT_PLACEHOLDER");
        params.put("sign", sign);

        RequestHelper.requestVerifyPhone(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "手机号验证失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    int code = responseObj.getInt("code");
                    // Only code 1 moves on to binding a new phone, and the page stays open for any
                    // other code.
                    if (1 == code) {
                        ToastUtil.show(activity, "手机号验证成功");
                        floatWindow.goBindPhoneView();
                    } else {
                        String message = responseObj.getString("msg");
                        ToastUtil.show(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
