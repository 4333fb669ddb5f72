/*
 * A login-dialog page that sends a name and an ID number for real-name verification and then
 * finishes the login. On a success response, an age from 1 to 17 sends the dialog to the age-limit
 * page. Otherwise the user is marked real in CurrentUserConfig, the stored uid and sign go to
 * CallbackManager on the bind-login or plain login path chosen by fromBindLogin, and the dialog
 * closes. initViews only wires the OK button to submit.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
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
 * 实名认证页面：姓名和身份证号
 */
public class RealNameView extends LinearLayout {
    private LoginDialog loginDialog;
    private Activity activity;
    /**
     * True when reached from the bind-login path: success then goes to the bind listener.
     */
    private boolean fromBindLogin;

    private EditText nameInput;
    private EditText idCardInput;
    private TextView okButton;

    public RealNameView(Activity activity, boolean fromBindLogin, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        this.activity = activity;
        this.fromBindLogin = fromBindLogin;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_real_name"), this);
        initViews();
    }

    private void initViews() {
        nameInput = findViewById(ResUtil.getId(getContext(), "id", "et_name"));
        idCardInput = findViewById(ResUtil.getId(getContext(), "id", "et_id_card"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, okButton);

        okButton.setOnClickListener(v -> submit());
    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        if (name.equals("")) {
            ToastUtil.show(activity, "请输入真实姓名");
            return;
        }
        String idCard = idCardInput.getText().toString().trim();
        if (idCard.equals("")) {
            ToastUtil.show(activity, "请输入身份证号");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idCard", idCard);
        RequestHelper.requestRealName(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "实名认证失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if ("1".equals(res.getString("code"))) {
                        JSONObject data = res.optJSONObject("data");
                        // A missing data object or age field gives 0, which counts as not limited;
                        // e.g. age 17 goes to the limit page, while 18 or 0 carries on.
                        int age = data == null ? 0 : data.optInt("age");
                        if (age > 0 && age < 18) {
                            // Returns before setReal, so an under-age user is not marked verified
                            // and no login callback fires.
                            loginDialog.goLimitAge();
                            return;
                        }

                        // Once this is set, SetPwdView.goOn skips the real-name page for this
                        // user.
                        CurrentUserConfig.getInstance().setReal(true);
                        // uid and sign are read from CurrentUserConfig, not from this response.
                        String uid = CurrentUserConfig.getInstance().getUid();
                        String sign = CurrentUserConfig.getInstance().getSign();
                        if (fromBindLogin) {
                            CallbackManager.getInstance().onBindLoginSuccess(activity, uid, sign);
                        } else {
                            CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                        }
                        // Closed only after the callback has run, on either path.
                        loginDialog.dismiss();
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
