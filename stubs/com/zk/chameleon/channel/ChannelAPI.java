// Stand-in for the aggregation host's ChannelAPI (com.zk.chameleon.channel): the base class the host
// loads a channel plug-in through. Only the members ZhangKunDalveRexChannelAPI uses.
package com.zk.chameleon.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;

public abstract class ChannelAPI {

    /** Extra login data the channel fills on login; the host reads it with the login answer. */
    protected HashMap<String, String> loginExtra;

    public abstract void init(Activity activity, IDispatcherCb cb);

    public abstract void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener);

    public abstract void logout(Activity activity, IDispatcherCb cb);

    public abstract void buy(Activity activity, String kcoinPrice, int i, String kcoinName, String productId, String orderId, int count, String extern, String notifyUrl, String roleId, String roleName, int balance, String vip, String partyName, String zoneID, String customInfo, String packId, IDispatcherCb cb);

    public abstract void exit(Activity activity, IDispatcherCb cb);

    public abstract boolean logReport(Activity activity, InfomationType type, JSONObject roleInfo);

    /** The host hands the channel the user info from its own login answer. */
    public boolean onLoginRsp(ZKChannelUserInfo userInfo) {
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public void onCreate(Activity activity, Bundle bundle) {
    }

    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onBackPressed(Activity activity) {
    }
}
