/*
 * Bridges the ChannelAPI lifecycle to DalverexSDK. init registers a global logout hook and
 * initializes the SDK, and login stores the caller's callbacks and relays the SDK result. buy
 * starts an SDK payment, logReport maps role events to role updates or server entry, and exit
 * shows the SDK's exit prompt. Most SDK calls are posted to the activity's UI thread, so their
 * callbacks arrive after the calling method has returned. Listener and role state live in static
 * fields shared by all instances, and the logout hook set in init reads mIAccountActionListener,
 * which only login assigns.
 */
package com.welrilio.channel.higamechannel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.listener.ExitGameListener;
import com.dalverex.Jp.listener.InitListener;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.listener.PayListener;
import com.zk.chameleon.channel.ChannelAPI;
import com.zk.chameleon.channel.IAccountActionListener;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.JsonMaker;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ZhangKunDalveRexChannelAPI extends ChannelAPI {

    private static final String TAG = "zk_dalverex";
    /**
     * Assigned by login and read by the global logout hook from init; a logout that arrives before
     * any login is ignored because of the null check.
     */
    private static IAccountActionListener mIAccountActionListener = null;
    /**
     * Holds the last role JSON passed to logReport, which is only logged.
     */
    private static JSONObject mRoleInfo;
    private static String username;
    private static String suid;
    /**
     * Holds the current login callback; a later login replaces it, so only the newest caller
     * receives the SDK result.
     */
    private static IDispatcherCb mLoginListener;
    /**
     * Set by onLoginRsp to the segment after the first underscore of the channel user id.
     */
    public static String mUserId;

    /**
     * Reads a manifest meta-data value by key. String.valueOf turns a missing key into the text
     * "null", while a real null return means metaData is absent or the package lookup failed.
     */
    private String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (info.metaData != null)
                return String.valueOf(info.metaData.get(key));
            else
                LogUtil.w(TAG, "sdkinfo metaData is null");

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private void logReport(Activity activity, InfomationType type) {

    }

    @Override
    public void init(final Activity activity, final IDispatcherCb iDispatcherCb) {
        LogUtil.w(TAG, "init");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered before sdkInitialize. The lambda ignores code and msg and only
                // notifies the stored account listener.
                DalverexSDK.getInstance().setGlobalLogoutListener((code, msg) -> {
                    Log.i(TAG,"mIAccountActionListener");
                    if(mIAccountActionListener!=null)
                        mIAccountActionListener.onAccountLogout();
                });
                DalverexSDK.getInstance().sdkInitialize(activity, new InitListener() {
                    @Override
                    public void onSuccess() {
                        // 0 signals success to the dispatcher; failure reports 1008 with no
                        // payload.
                        iDispatcherCb.onFinished(0, null);
                    }

                    @Override
                    public void onFailed() {
                        iDispatcherCb.onFinished(1008, null);
                    }
                });

            }
        });
    }

    @Override
    public void logout(Activity activity, IDispatcherCb Cb) {
        Log.i(TAG,"logout");
        // Cb is not invoked here, so any logout notification has to come through the global
        // listener set in init.
        activity.runOnUiThread(() ->{
            DalverexSDK.getInstance().logout();
        });
    }

    @Override
    public void login(final Activity activity, IDispatcherCb iDispatcherCb, IAccountActionListener iAccountActionListener) {
        Log.i(TAG,"login");
        mIAccountActionListener = iAccountActionListener;
        mLoginListener = iDispatcherCb;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                DalverexSDK.getInstance().login(activity, new LoginListener() {
                    public void onSuccess(String username, String userid) {

                        // loginExtra comes from ChannelAPI. The SDK username goes under sdkUid and
                        // the SDK user id under sign, and makeLoginResponseV2 receives the user id
                        // alone.
                        loginExtra = new HashMap<>();
                        loginExtra.put("sdkUid", username);
                        loginExtra.put("sign", userid);
                        if (mLoginListener != null) {
                            mLoginListener.onFinished(0, JsonMaker.makeLoginResponseV2(userid));
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        LogUtil.d(message);
                        if (mLoginListener != null) {
                            // -1 marks the failure; the SDK message is only logged.
                            mLoginListener.onFinished(-1, null);
                        }
                    }


                });
            }
        });
    }

    /**
     * Keeps the segment after the first underscore; for example "x_12_7" splits into three parts
     * and yields "12". An id with no underscore splits into one element, and index 1 then throws.
     * The method returns false in every case.
     */
    public boolean onLoginRsp(ZKChannelUserInfo response) {

        if (!TextUtils.isEmpty(response.getUserId())) {
            mUserId = response.getUserId().split("_")[1];
            Log.i(TAG, "mUserId:" + mUserId);
        }
        return false;
    }

    @Override
    public void buy(final Activity activity, String kcoinPrice, int i, String kcoinName, String productId, String orderId, int count, String extern, String notifyUrl, String roleId, String roleName, int balance, String vip, String partyName, String zoneID, String customInfo, String packId, IDispatcherCb iDispatcherCb) {
        activity.runOnUiThread(() -> {
            // An explicit packId takes precedence. When it is null or empty, the ZKFX_PACKID
            // manifest entry is used, and that entry may itself be null or the text "null".
            String payPackId = packId;
            if(TextUtils.isEmpty(payPackId))
                payPackId= getMetaData(activity, "ZKFX_PACKID");
            LogUtil.d("packId:" + payPackId);
            // Only productId, kcoinPrice and the pack id reach the SDK. Both pay callbacks are
            // empty, so iDispatcherCb is not called from this method.
            DalverexSDK.getInstance().pay(activity, productId, kcoinPrice, payPackId, new PayListener() {
                public void onFailed(int code, String message) {
                }

                public void onSuccess(String orderId) {

                }
            });
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {


    }

    @Override
    public void onStart(Activity activity) {
        // onStart, onPause, onResume, onStop and onDestroy are passed straight to the SDK; the
        // empty hooks forward nothing.
        DalverexSDK.getInstance().onStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DalverexSDK.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DalverexSDK.getInstance().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        DalverexSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

        DalverexSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded unchanged so that the SDK can handle its own requests.
        DalverexSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void exit(Activity activity, IDispatcherCb iDispatcherCb) {
        Log.i(TAG,"exit");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dispatcher gets 0 on confirm and 1 on cancel, and each case is guarded
                // against a null callback.
                DalverexSDK.getInstance().exitGame(activity, false, new ExitGameListener() {
                    public void onConfirm() {
                        if (iDispatcherCb != null)
                            iDispatcherCb.onFinished(0, null);
                    }

                    public void onCancel() {
                        if (iDispatcherCb != null)
                            iDispatcherCb.onFinished(1, null);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    /**
     * Builds a dialog on the UI thread that cannot be cancelled by back or an outside touch. The
     * negative button only dismisses it, while the positive button finishes the activity and then
     * ends the process. context must be an Activity, or the cast throws.
     */
    private void showExitDialog(Context context) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setCancelable(false);
                dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        ((Activity) context).finish();
                        // Terminates the whole process, not just the finished activity.
                        System.exit(0);
                    }
                });
                dialog.setMessage("\u9000\u51fa\u6e38\u620f").create().show();
            }
        });
    }

    /**
     * Returns the application label, or "" if the package lookup throws; the cast expects
     * getApplicationLabel to yield a String.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return (String) pm.getApplicationLabel(appInfo);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return "";
    }


    /**
     * Fills each missing role field with "unknow", or with "6" for vip, and forwards the values.
     * ROLE_CREATE and ROLE_LEVEL_UP call updateRole, ENTER_GAME_SERVER and ENTER_LOGIN_SERVER call
     * enterServer, and any other type sends nothing. The method returns false in every case.
     */
    @Override
    public boolean logReport(Activity activity, InfomationType infomationType, JSONObject roleInfo) {

        mRoleInfo = roleInfo;
        Log.i(TAG,"logReport"+ infomationType+ " " + mRoleInfo);

        // optString returns "" for an absent key, which selects the default; roleInfo itself must
        // not be null.
        String role_id = roleInfo.optString("role_id").isEmpty() ? "unknow" : roleInfo.optString("role_id");
        String role_level = roleInfo.optString("role_level").isEmpty() ? "unknow" : roleInfo.optString("role_level");
        String role_name = roleInfo.optString("role_name").isEmpty() ? "unknow" : roleInfo.optString("role_name");
        String server_id = roleInfo.optString("server_id").isEmpty() ? "unknow" : roleInfo.optString("server_id");
        String server_name = roleInfo.optString("server_name").isEmpty() ? "unknow" : roleInfo.optString("server_name");
        String vip = roleInfo.optString("vip").isEmpty() ? "6" : roleInfo.optString("vip");

        Log.i(TAG,"logReport"+ infomationType+"role_id:" + role_id + "role_level:" + role_level + "role_name:" + role_name);
        // The runnable captures these final locals, so the SDK receives this call's role data even
        // if mRoleInfo changes before the runnable executes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (infomationType == InfomationType.ROLE_CREATE) {
                    DalverexSDK.getInstance().updateRole(server_id, server_name, role_id, role_name, role_level, vip);
                }
                if (infomationType == InfomationType.ROLE_LEVEL_UP) {
                    DalverexSDK.getInstance().updateRole(server_id, server_name, role_id, role_name, role_level, vip);
                }
                if (infomationType == InfomationType.ENTER_GAME_SERVER) {
                    DalverexSDK.getInstance().enterServer(server_id, server_name, role_id, role_name, role_level, vip);
                }
                if (infomationType == InfomationType.ENTER_LOGIN_SERVER) {
                    DalverexSDK.getInstance().enterServer(server_id, server_name, role_id, role_name, role_level, vip);
                }
            }
        });
        return false;
    }
}
