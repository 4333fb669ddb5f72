/*
 * Hosts the floating menu as one dialog whose content is swapped between sub-views: it opens on a
 * main view, and each go method replaces the content with another view built for this window. The
 * fuli, customer, wallet and setting views are kept after their first creation and reused until
 * dismiss clears them, while the other views are rebuilt on every call. show picks a slide
 * animation by screen orientation before the window appears.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.dalverex.Jp.ui.view.FloatBindPhoneView;
import com.dalverex.Jp.ui.view.FloatChangePwdView;
import com.dalverex.Jp.ui.view.FloatCustomerView;
import com.dalverex.Jp.ui.view.FloatFuliView;
import com.dalverex.Jp.ui.view.FloatMainView;
import com.dalverex.Jp.ui.view.FloatSettingView;
import com.dalverex.Jp.ui.view.FloatUnbindPhoneView;
import com.dalverex.Jp.ui.view.FloatWalletView;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ScreenUtil;
import com.dalverex.Jp.utils.ToastUtil;

public class FloatWindow extends BaseDialog {
    private FloatFuliView fuliView;
    private FloatCustomerView customerView;
    private FloatWalletView walletView;
    private FloatSettingView settingView;
    /**
     * Static, so the window is shared across calls for the same activity and survives dismiss;
     * only a different activity replaces it.
     */
    private static FloatWindow instance;
    private SPHelper spHelper;

    public FloatWindow(Activity activity) {
        super(activity);
        // Shares the login preference file with LoginDialog.
        spHelper = new SPHelper(activity, SPHelper.FILE_LOGIN_MEMORY);
    }

    /**
     * One window per activity: a call with another activity (say, after a recreation) replaces the
     * instance.
     */
    public static FloatWindow getInstance(Activity activity) {
        if (instance == null || instance.getActivity() != activity) {
            instance = new FloatWindow(activity);
        }
        return instance;
    }

    @Override
    public View createContentView() {
        // Each build of the content starts on a new main view, not on whichever view was showing
        // when the window last closed.
        return new FloatMainView(getActivity(), this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cached sub-views are dropped so the next open rebuilds them for the current user.
        fuliView = null;
        customerView = null;
        walletView = null;
        settingView = null;
    }

    public SPHelper getSpHelper() {
        return spHelper;
    }

    public void goBindPhoneView() {
        // The bind, change-password, main and unbind views are not cached, so each call starts
        // them from a blank state.
        setContentView(new FloatBindPhoneView(getActivity(), this));
    }

    public void goChangePwdView(boolean hasPwd) {
        setContentView(new FloatChangePwdView(getActivity(), this, hasPwd));
    }

    public void goCustomerView() {
        // Created on the first visit and reused afterwards, so its state persists while the window
        // stays open.
        if (customerView == null) {
            customerView = new FloatCustomerView(getActivity(), this);
        }
        setContentView(customerView);
    }

    public void goFuliView() {
        if (fuliView == null) {
            fuliView = new FloatFuliView(getActivity(), this);
        }
        setContentView(fuliView);
    }

    public void goMainView() {
        setContentView(new FloatMainView(getActivity(), this));
    }

    public void goSettingView() {
        if (settingView == null) {
            settingView = new FloatSettingView(getActivity(), this);
        }
        setContentView(settingView);
    }

    public void goUnbindPhoneView(String phone) {
        setContentView(new FloatUnbindPhoneView(getActivity(), this, phone));
    }

    public void goWalletView() {
        if (walletView == null) {
            walletView = new FloatWalletView(getActivity(), this);
        }
        setContentView(walletView);
    }

    public void goZoneView() {
        // Only shows a toast and keeps the current view in place.
        ToastUtil.show(getActivity(), "功能开发中");
    }

    @Override
    public void show() {
        // 根据横竖屏选择不同的动画
        if (ScreenUtil.isLandscape(getActivity())) {
            // The animation must be set before super.show() to apply to this opening, and the
            // orientation is checked on each show, so rotating the device changes the next open.
            getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate_land"));
        } else {
            getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        }
        super.show();
        // Cancelable is set after showing; the back key then cancels, which closes the window
        // through the overridden dismiss.
        setCancelable(true);
    }
}
