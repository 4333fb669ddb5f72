/*
 * Opens a system share chooser for images or text, aimed at one of two fixed apps picked by a
 * numeric channel. Both methods check their input, map the channel to a package and activity,
 * build an explicit Intent and start it inside a chooser. They return an int status and never
 * throw: -2 for empty input, -1 for an unknown channel, -3 when building or launching throws, and
 * 0 once startActivity returns.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalverex.Jp.utils.Logger;

import java.util.ArrayList;

/**
 * 原生分享
 */
public class ShareHelper {
    private final static String tag = "ShareHelper";
    private volatile static ShareHelper instance = null;

    private ShareHelper() {

    }

    /**
     * Lazily created with double-checked locking; the class holds no state besides the instance.
     */
    public static ShareHelper getInstance() {
        if (ShareHelper.instance == null) {
            synchronized (ShareHelper.class) {
                if (ShareHelper.instance == null) {
                    ShareHelper.instance = new ShareHelper();
                }
            }
        }
        return ShareHelper.instance;
    }

    /**
     * 图片分享接口
     *
     * @param activity activity
     */
    public int shareImagesNatively(Activity activity, ArrayList<Uri> imageUris, int channel) {
        // A null or empty list returns -2 before the channel is checked; e.g. an empty list with
        // channel 103 gives -2, not -1.
        if (imageUris == null || imageUris.isEmpty()) {
            Logger.d(tag, "\u5206\u4eab\u7684\u56fe\u7247\u4e3a\u7a7a");
            return -2;
        } else {
            String packageName = "";
            String className = "";
            // Channels 101 and 102 each name a fixed package and activity; any other value returns
            // -1 without starting anything.
            if (channel == 101) {
                //跳转QQ
                packageName = "com.tencent.mobileqq";
                className = "com.tencent.mobileqq.activity.JumpActivity";
            } else if (channel == 102) {
                //跳转微信
                packageName = "com.tencent.mm";
                className = "com.tencent.mm.ui.tools.ShareImgUI";
            } else {
                Logger.d(tag, "\u4e0d\u652f\u6301\u7684\u5206\u4eab\u7c7b\u578b");
                return -1;
            }
            try {
                ComponentName comp = new ComponentName(packageName, className);
                Intent share = new Intent();
                // The component fixes the target activity, and the chooser below wraps this
                // explicit intent.
                share.setComponent(comp);
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.setType("image/*");
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                activity.startActivity(Intent.createChooser(share, "\u56fe\u7247\u5206\u4eab"));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(tag, "\u5206\u4eab\u8df3\u8f6c\u5931\u8d25: " + e.getMessage());
                return -3;
            }
            Logger.d(tag, "\u5206\u4eab\u8df3\u8f6c\u6210\u529f");
            // 0 means the chooser was started, not that anything was actually shared.
            return 0;
        }
    }

    /**
     * Uses the same status codes and channel mapping as the image method, but sends a single
     * EXTRA_TEXT string with ACTION_SEND; null or empty text returns -2.
     */
    public int shareTextNatively(Activity activity, String shareText, int channel) {
        if (TextUtils.isEmpty(shareText)) {
            Logger.d(tag, "\u5206\u4eab\u7684\u6587\u672c\u4e3a\u7a7a");
            return -2;
        } else {
            String packageName = "";
            String className = "";
            if (channel == 101) {
                //跳转QQ
                packageName = "com.tencent.mobileqq";
                className = "com.tencent.mobileqq.activity.JumpActivity";
            } else if (channel == 102) {
                //跳转微信
                packageName = "com.tencent.mm";
                className = "com.tencent.mm.ui.tools.ShareImgUI";
            } else {
                Logger.d(tag, "\u4e0d\u652f\u6301\u7684\u5206\u4eab\u7c7b\u578b");
                return -1;
            }
            try {
                ComponentName comp = new ComponentName(packageName, className);
                Intent share = new Intent();
                share.setComponent(comp);
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Plain text goes in EXTRA_TEXT, matching the text/plain type set above.
                share.putExtra(Intent.EXTRA_TEXT, shareText);
                activity.startActivity(Intent.createChooser(share, "\u5206\u4eab"));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(tag, "\u5206\u4eab\u8df3\u8f6c\u5931\u8d25: " + e.getMessage());
                return -3;
            }
            Logger.d(tag, "\u5206\u4eab\u8df3\u8f6c\u6210\u529f");
            return 0;
        }
    }
}
