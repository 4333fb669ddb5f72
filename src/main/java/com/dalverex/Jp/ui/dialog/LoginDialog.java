/*
 * Hosts the login flow in one dialog whose content switches between login, password, real-name,
 * age-limit and Fcm detail views. Each view is built new, with this dialog passed in so it can
 * navigate further. The first view depends on the login type remembered in the shared login
 * preferences, and protocol pages open in a separate activity.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.ui.view.FcmDetailView;
import com.dalverex.Jp.ui.view.ForgetPwdView;
import com.dalverex.Jp.ui.view.LimitAgeView;
import com.dalverex.Jp.ui.view.PhoneCodeLoginView;
import com.dalverex.Jp.ui.view.PhonePwdLoginView;
import com.dalverex.Jp.ui.view.RealNameView;
import com.dalverex.Jp.ui.view.SetPwdView;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;

public class LoginDialog extends BaseDialog {
    private SPHelper spHelper;

    public LoginDialog(Activity activity) {
        super(activity);
        // Same preference file as FloatWindow.
        spHelper = new SPHelper(activity, SPHelper.FILE_LOGIN_MEMORY);
    }

    @Override
    public View createContentView() {
        // 根据上次登录方式选择登录页面
        int lastLoginType = (int) spHelper.get("last_login_type", 0);
        // Type 2 opens the password login; any other stored value, and the default 0 when nothing
        // is stored, opens the code login.
        if (lastLoginType == 2) {
            return new PhonePwdLoginView(getActivity(), this);
        } else {
            return new PhoneCodeLoginView(getActivity(), this);
        }
    }

    public SPHelper getSpHelper() {
        return spHelper;
    }

    public void goFcmDetail() {
        setContentView(new FcmDetailView(getActivity(), this));
    }

    public void goForgetPwd() {
        setContentView(new ForgetPwdView(getActivity(), this));
    }

    public void goLimitAge() {
        setContentView(new LimitAgeView(getActivity(), this));
    }

    public void goPhonePwdLogin() {
        setContentView(new PhonePwdLoginView(getActivity(), this));
    }

    public void goPhoneVerifyLogin() {
        setContentView(new PhoneCodeLoginView(getActivity(), this));
    }

    public void goProtocolActivity(String url) {
        // A failure to start the protocol activity is logged and swallowed, leaving the current
        // login view in place.
        try {
            Intent intent = new Intent(getActivity(), ProtocolActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Logger.e("跳转协议页面发生错误!");
            e.printStackTrace();
        }
    }

    public void goRealName() {
        // The boolean tells RealNameView whether it was reached from the bind-login path; both
        // variants replace the current content.
        setContentView(new RealNameView(getActivity(), false, this));
    }

    public void goRealNameFromBindLogin() {
        setContentView(new RealNameView(getActivity(), true, this));
    }

    public void goSetPwd() {
        setContentView(new SetPwdView(getActivity(), this));
    }

    @Override
    public void show() {
        // Set before super.show so the window opens with the slide style.
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        super.show();
    }
}
