package com.dalverex.Jp.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击效果
 */
public class AnimationUtil {

    /**
     * While pressed each view is faded to the given value; it returns to full opacity on release.
     * The touch listener returns false, so the views' click listeners still fire.
     */
    public static void click(final float scale, View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setOnTouchListener((v, event) -> {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(scale);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            });
        }
    }
}
