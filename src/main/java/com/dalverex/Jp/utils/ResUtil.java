package com.dalverex.Jp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 资源工具类: resources are looked up by name in the context's package.
 */
public class ResUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, "layout", name);
    }

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, "string", name));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getId(context, "drawable", name));
    }

    /**
     * Returns the colour value itself, ready for ForegroundColorSpan.
     */
    public static int getColorId(Context context, String name) {
        return context.getResources().getColor(getId(context, "color", name));
    }
}
