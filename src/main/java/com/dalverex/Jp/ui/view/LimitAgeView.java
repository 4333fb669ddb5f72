/*
 * A login-dialog page shown when the user is under age, with two ways out: the detail button
 * switches the dialog to goFcmDetail, and the back button switches it to the phone-verify login.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

/**
 * 未成年人限制登录提示页面
 */
public class LimitAgeView extends LinearLayout {
    /**
     * The only state this page keeps; each button just asks this dialog to change page.
     */
    private LoginDialog loginDialog;

    private TextView detailButton;
    private TextView backButton;

    public LimitAgeView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_limit_age"), this);
        initViews();
    }

    private void initViews() {
        detailButton = findViewById(ResUtil.getId(getContext(), "id", "tv_detail"));
        backButton = findViewById(ResUtil.getId(getContext(), "id", "tv_back"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, detailButton, backButton);

        detailButton.setOnClickListener(v -> loginDialog.goFcmDetail());
        backButton.setOnClickListener(v -> loginDialog.goPhoneVerifyLogin());
    }
}
