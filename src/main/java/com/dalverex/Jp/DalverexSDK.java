/*
 * Single entry point for the channel: a lazily created singleton that registers the game's
 * listeners with CallbackManager and opens the matching dialog or helper for each call.
 * sdkInitialize and login both store the Activity, which enterServer and CallbackManager later
 * read through getActivity; until one of them runs, that Activity is null. Login and pay return
 * after showing their dialog and report later through CallbackManager, while logout reports at
 * once and exitGame calls its listener directly. The lifecycle methods forward onResume, onDestroy
 * and permission results; onStart, onPause and onStop do nothing.
 */
package com.dalverex.Jp;

import android.app.Activity;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.listener.ExitGameListener;
import com.dalverex.Jp.listener.InitListener;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.listener.LogoutListener;
import com.dalverex.Jp.listener.PayListener;
import com.dalverex.Jp.listener.RewardAdListener;
import com.dalverex.Jp.ui.dialog.DialogQueueManager;
import com.dalverex.Jp.ui.dialog.InviteReviewDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.dialog.PayDialog;
import com.dalverex.Jp.ui.dialog.TipsDialog;
import com.dalverex.Jp.utils.ImageDownloader;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.helper.GameHelper;
import com.dalverex.Jp.utils.helper.InitializeHelper;
import com.dalverex.Jp.utils.helper.RewardAdManager;
import com.dalverex.Jp.utils.helper.ReyunHelper;

/**
 * SDK入口 (what the channel calls). Keeps the Activity given to sdkInitialize and login for the
 * calls that need one.
 */
public class DalverexSDK {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private volatile static DalverexSDK instance = null;

    /**
     * Overwritten by each sdkInitialize and login and never cleared, not even in onDestroy.
     */
    private Activity activity;

    private DalverexSDK() {
    }

    /**
     * The first check avoids the lock once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from building two instances.
     */
    public static DalverexSDK getInstance() {
        if (DalverexSDK.instance == null) {
            synchronized (DalverexSDK.class) {
                if (DalverexSDK.instance == null) {
                    DalverexSDK.instance = new DalverexSDK();
                }
            }
        }
        return DalverexSDK.instance;
    }

    /**
     * The game Activity from the last sdkInitialize or login; null before either.
     */
    public Activity getActivity() {
        return activity;
    }

    public void sdkInitialize(Activity activity, InitListener initListener) {
        this.activity = activity;
        // Registered before start so that a result reported during start still finds the listener.
        CallbackManager.getInstance().setInitListener(initListener);
        InitializeHelper.getInstance().start(activity);
    }

    public void login(Activity activity, LoginListener loginListener) {
        this.activity = activity;
        // The listener is stored before the dialog opens, because the dialog's outcome reaches the
        // game through CallbackManager.
        CallbackManager.getInstance().setLoginListener(loginListener);
        new LoginDialog(activity).show();
    }

    public void logout() {
        // CallbackManager resets game state, hides the float icon and clears the user before the
        // global listener gets code 1 and "logout".
        CallbackManager.getInstance().onLogoutSuccess(1, "logout");
    }

    public void setGlobalLogoutListener(LogoutListener logoutListener) {
        CallbackManager.getInstance().setLogoutListener(logoutListener);
    }

    public void pay(Activity activity, String sku, String cpOrderId, String extra, PayListener payListener) {
        // Replaces any earlier PayListener, so with two pay calls open, both results go to the
        // newer listener.
        CallbackManager.getInstance().setPayListener(payListener);
        new PayDialog(activity, sku, cpOrderId, extra).show();
    }

    /**
     * Asks whether to quit. Confirm calls onConfirm and, with killProcess, also finishes the
     * activity and ends the process; cancel calls onCancel.
     */
    public void exitGame(final Activity activity, final boolean killProcess, final ExitGameListener listener) {
        TipsDialog tipsDialog = new TipsDialog(activity, new TipsDialog.Callback() {
            @Override
            public void cancel() {
                listener.onCancel();
            }

            @Override
            public void submit() {
                listener.onConfirm();
                if (killProcess) {
                    // finish runs before System.exit(0), which ends the whole process, not only
                    // this Activity.
                    activity.finish();
                    System.exit(0);
                }
            }
        });
        tipsDialog.setMessage("退出游戏", "确定要退出游戏吗?");
        tipsDialog.show();
    }

    public void updateRole(String serverId, String serverName, String roleId, String roleName, String level, String vip) {
        // Only server and role IDs are kept locally; the other fields go straight to GameHelper.
        CurrentRoleConfig.getInstance().setServerId(serverId);
        CurrentRoleConfig.getInstance().setRoleId(roleId);
        GameHelper.getInstance().updateRoleInfo(serverId, serverName, roleId, roleName, level, vip);
    }

    public void enterServer(String serverId, String serverName, String roleId, String roleName, String level, String vip) {
        CurrentRoleConfig.getInstance().setServerId(serverId);
        CurrentRoleConfig.getInstance().setRoleId(roleId);
        // Unlike updateRole, this passes the stored Activity, which is null if neither
        // sdkInitialize nor login has run.
        GameHelper.getInstance().enterServer(activity, serverId, serverName, roleId, roleName, level, vip);
    }

    public void openRewardAd(Activity activity, RewardAdListener listener) {
        RewardAdManager.getInstance().showRewardAd(activity, listener);
    }

    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    /**
     * A showing InviteReviewDialog checks whether the player came back from the review page.
     */
    public void onResume(Activity activity) {
        // Runs on every resume of the game Activity.
        InviteReviewDialog.getInstance(activity).onResume();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        DialogQueueManager.getInstance().onDestroy();
        GameHelper.getInstance().reset();
        ReyunHelper.getInstance().exitSdk();
        Logger.shutdown();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code, permissions and results are passed on; ImageDownloader is the
        // only receiver.
        ImageDownloader.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
