/*
 * Singleton that keeps one listener per kind (init, login, bind login, pay, logout) and turns SDK
 * events into calls on them. A setter replaces the previous listener, and every call skips a null
 * listener. Login success runs through finishLogin, possibly after the open-server check, and
 * applies local side effects before the game hears of it. Logout resets game state, hides the
 * float icon and clears CurrentUserConfig before the logout listener runs. These steps take the
 * Activity from DalverexSDK.getActivity, except bind login, whose caller passes one.
 */
package com.dalverex.Jp.listener;

import android.app.Activity;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.OpenServerConfig;
import com.dalverex.Jp.ui.dialog.OpenServerDialog;
import com.dalverex.Jp.ui.view.FloatIconView;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.helper.GameHelper;

/**
 * 回调管理: keeps the listeners the game registered and reports each result to them.
 */
public class CallbackManager {

    /**
     * volatile backs the double-checked locking in getInstance.
     */
    private volatile static CallbackManager instance = null;

    private InitListener initListener;
    private LoginListener loginListener;
    /**
     * A separate slot, so a bind login reports to its own listener and leaves the main login
     * listener in place.
     */
    private LoginListener bindLoginListener;
    private PayListener payListener;
    private LogoutListener logoutListener;

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        if (CallbackManager.instance == null) {
            synchronized (CallbackManager.class) {
                if (CallbackManager.instance == null) {
                    CallbackManager.instance = new CallbackManager();
                }
            }
        }
        return CallbackManager.instance;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setBindLoginListener(LoginListener bindLoginListener) {
        this.bindLoginListener = bindLoginListener;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void onInitSuccess() {
        if (initListener != null) {
            initListener.onSuccess();
        }
    }

    public void onInitFailed() {
        if (initListener != null) {
            initListener.onFailed();
        }
    }

    /**
     * With checkOpenServer true the server is asked first: a server not yet open shows
     * OpenServerDialog, whose OK calls this again with false. False, or a failed check, finishes
     * the login.
     */
    public void onLoginSuccess(final String uid, final String sign, boolean checkOpenServer) {
        // Read once up front; the check's callbacks use this value even if DalverexSDK's Activity
        // changes in the meantime.
        final Activity activity = DalverexSDK.getInstance().getActivity();
        if (!checkOpenServer) {
            finishLogin(activity, uid, sign, loginListener);
            return;
        }
        OpenServerConfig.getInstance().checkOpenServerDialog(uid, new OpenServerConfig.ReqOpenServerConfigCallback() {
            @Override
            public void onSuccess(boolean openServer) {
                if (openServer) {
                    OpenServerConfig config = OpenServerConfig.getInstance();
                    // The game's LoginListener hears nothing on this branch until the second call.
                    new OpenServerDialog(activity, config.getOpenTime(), config.getContent(), config.getJumpUrl()).show();
                } else {
                    // loginListener is read when the answer arrives, so a login call made in the
                    // meantime receives this result.
                    finishLogin(activity, uid, sign, loginListener);
                }
            }

            @Override
            public void onError(String err) {
                Logger.e("开服检查失败: " + err);
                // The error only reaches the log; the game sees an ordinary success.
                finishLogin(activity, uid, sign, loginListener);
            }
        });
    }

    public void onBindLoginSuccess(Activity activity, String uid, String sign) {
        finishLogin(activity, uid, sign, bindLoginListener);
    }

    public void onBindLoginFailed(String msg) {
        if (bindLoginListener != null) {
            bindLoginListener.onFailed(msg);
        }
    }

    /**
     * Remembers the login type for the next LoginDialog, shows the float icon, starts the
     * game-time upload and tells the listener.
     */
    private void finishLogin(Activity activity, String uid, String sign, LoginListener listener) {
        // With a null Activity only the listener runs: nothing is stored, no icon shows and no
        // game time is sent.
        if (activity != null) {
            // Stores the type now in CurrentUserConfig, e.g. 2 after a phone-password login, under
            // last_login_type in the login-memory file.
            new SPHelper(activity, SPHelper.FILE_LOGIN_MEMORY).put("last_login_type", CurrentUserConfig.getInstance().getLoginType());
            FloatIconView.getInstance(activity).show();
            GameHelper.getInstance().updateGameTime(activity);
        }
        if (listener != null) {
            listener.onSuccess(uid, sign);
        }
    }

    public void onLogoutSuccess(int code, String msg) {
        // The user is cleared before the listener runs, so the game sees empty values if it reads
        // CurrentUserConfig inside onLogout.
        GameHelper.getInstance().reset();
        Activity activity = DalverexSDK.getInstance().getActivity();
        if (activity != null) {
            FloatIconView.getInstance(activity).hide();
        }
        CurrentUserConfig.getInstance().clear();
        if (logoutListener != null) {
            logoutListener.onLogout(code, msg);
        }
    }

    public void onPaySuccess(String msg) {
        if (payListener != null) {
            payListener.onSuccess(msg);
        }
    }

    public void onPayFailed(int code, String msg) {
        if (payListener != null) {
            payListener.onFailed(code, msg);
        }
    }
}
