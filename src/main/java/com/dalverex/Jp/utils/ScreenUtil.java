/*
 * Puts windows into immersive full-screen mode and answers whether the device is in landscape. The
 * activity and dialog variants apply the same flags: no title, no status bar, hidden navigation
 * bar and, from Android 9 on, content laid out under short-edge display cutouts. The dialog
 * variant also strips the decor's background and padding and stretches the window to fill the
 * screen. Both call requestFeature, so they must run before the window's content is set, or
 * Android throws.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {

    public static boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setActivityFullScreen(Window window) {
        window.requestFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏状态栏
        // IMMERSIVE_STICKY lets a swipe show the bars for a short time, after which they hide
        // again on their own. The LAYOUT_ flags keep the content laid out as if the bars were
        // absent, so it does not jump when they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);  //隐藏导航栏
        // 全面屏幕刘海屏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  // P=android 9.0
            // Changing the returned attributes has no effect until they are passed back through
            // setAttributes.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public static void setDialogFullScreen(Window window) {
        window.requestFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏状态栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);  //隐藏导航栏
        // 全面屏幕刘海屏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  // P=android 9.0
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        //设置宽高为铺满屏幕
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;
        window.setAttributes(wmlp);
    }
}
