/*
 * Shows a short or long toast from any thread by posting it to the activity's UI thread.
 */
package com.dalverex.Jp.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Activity activity, String msg) {
        // Only an exact empty string is skipped; a null message still goes on to Toast.
        if ("".equals(msg)) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showLong(Activity activity, String msg) {
        if ("".equals(msg)) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_LONG).show());
    }

}
