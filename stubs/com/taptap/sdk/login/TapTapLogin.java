// Stand-in for the TapTap SDK's sign-in (com.taptap.sdk.login.TapTapLogin). There is no TapTap app
// here: the account the user would sign in with is handed over by setAccount (the example or a
// test calls it). loginWithScopes answers onSuccess with that account, or onCancel when none is held.
package com.taptap.sdk.login;

import android.app.Activity;
import android.util.Log;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.Arrays;

public class TapTapLogin {

    private static final String TAG = "TapTapLogin";
    private static volatile TapTapAccount account;

    /** The stand-in's own call: the account a sign-in gives; null clears it. */
    public static void setAccount(TapTapAccount tapTapAccount) {
        account = tapTapAccount;
    }

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        Log.i(TAG, "loginWithScopes " + Arrays.toString(scopes));
        TapTapAccount current = account;
        if (current == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(current);
        }
    }
}
