/*
 * A float-window page that sends a new password, together with the old one when the account
 * already has one, and returns to the settings page on success. The constructor inflates the
 * layout, then initViews finds the widgets and uses hasPwd to pick the title and whether the
 * old-password row shows. onClick sends the back button to floatWindow.goSettingView and the OK
 * button to submit. submit checks the fields and builds one callback shared by both requests, and
 * hasPwd decides whether the change or the set request is sent.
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
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗设置/修改密码页面：有密码时填旧密码和新密码，没有时只填新密码
 */
public class FloatChangePwdView extends LinearLayout implements View.OnClickListener {
    private FloatWindow floatWindow;
    private Activity activity;
    /**
     * Fixed at construction, it drives both what initViews shows and which request submit sends,
     * so the screen and the request always agree.
     */
    private boolean hasPwd;

    private TextView backText;
    private TextView titleText;
    private LinearLayout oldPwdLayout;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private TextView okButton;

    public FloatChangePwdView(Activity activity, FloatWindow floatWindow, boolean hasPwd) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        this.hasPwd = hasPwd;
        // Inflated into this view itself before initViews, because every findViewById there
        // searches the inflated layout.
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_float_change_pwd"), this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, so only the two widgets registered in initViews reach a
        // branch.
        if (view == backText) {
            floatWindow.goSettingView();
        } else if (view == okButton) {
            submit();
        }
    }

    private void initViews() {
        backText = findViewById(ResUtil.getId(getContext(), "id", "tv_back"));
        titleText = findViewById(ResUtil.getId(getContext(), "id", "tv_title"));
        oldPwdLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_old_pwd"));
        oldPwdInput = findViewById(ResUtil.getId(getContext(), "id", "et_old_pwd"));
        newPwdInput = findViewById(ResUtil.getId(getContext(), "id", "et_new_pwd"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backText, okButton);

        backText.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Without a password the old-password row is GONE, so it takes no space and submit never
        // demands it.
        if (hasPwd) {
            titleText.setText("修改密码");
            oldPwdLayout.setVisibility(VISIBLE);
        } else {
            titleText.setText("设置密码");
            oldPwdLayout.setVisibility(GONE);
        }
    }

    private void submit() {
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        // Both inputs are trimmed, so a field holding only spaces counts as empty; with hasPwd
        // false a blank old field passes this check.
        if (hasPwd && oldPwd.equals("")) {
            ToastUtil.show(activity, "请输入旧密码");
            return;
        }
        if (newPwd.equals("")) {
            ToastUtil.show(activity, "请输入新密码");
            return;
        }

        // One callback serves both requests: success is code "1" as a string, and any other code
        // shows the server's msg.
        BaseRequest.Callback callback = new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "密码设置失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // getString throws when code is missing, and the catch only logs it, so the
                    // user sees no toast.
                    if ("1".equals(responseObj.getString("code"))) {
                        ToastUtil.show(activity, "密码设置成功");
                        floatWindow.goSettingView();
                    } else {
                        ToastUtil.show(activity, responseObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        // Both requests carry password; only the change request adds oldPassword, e.g. {password:
        // new, oldPassword: old}.
        params.put("password", newPwd);
        if (hasPwd) {
            params.put("oldPassword", oldPwd);
            RequestHelper.requestChangePwd(params, callback);
        } else {
            RequestHelper.requestSetPwd(params, callback);
        }
    }
}
