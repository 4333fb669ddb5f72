/*
 * Static page inside LoginDialog with the anti-addiction rules; its only control, the back text,
 * calls loginDialog.goLimitAge().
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
 * 防沉迷规则说明页面
 */
public class FcmDetailView extends LinearLayout {
    private LoginDialog loginDialog;

    private TextView backText;

    public FcmDetailView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_fcm_detail"), this);
        initViews();
    }

    private void initViews() {
        backText = findViewById(ResUtil.getId(getContext(), "id", "tv_back"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backText);

        // This view only holds the dialog reference; which page follows is decided by goLimitAge.
        backText.setOnClickListener(v -> loginDialog.goLimitAge());
    }
}
