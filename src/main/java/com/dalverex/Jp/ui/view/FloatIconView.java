/*
 * A floating icon added to the current activity's content view; tapping it opens the float window
 * for that activity. getInstance keeps one shared instance and rebuilds it when asked for a
 * different activity. show attaches the view on first use and afterwards only toggles visibility,
 * as hide does.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

/**
 * 悬浮球：加在游戏界面的内容层上，点击打开悬浮窗
 */
public class FloatIconView extends FrameLayout {
    /**
     * One icon per activity: a call with another activity replaces the instance.
     */
    private static FloatIconView instance;

    private Activity activity;
    private TextView iconText;

    private FloatIconView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_view_float_icon"), this);
        initViews();
    }

    public static FloatIconView getInstance(Activity activity) {
        // Activities are compared by reference, so the same activity object always gets back the
        // same view with its state.
        if (instance == null || instance.activity != activity) {
            instance = new FloatIconView(activity);
        }
        return instance;
    }

    private void initViews() {
        iconText = findViewById(ResUtil.getId(getContext(), "id", "tv_float_icon"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, iconText);

        iconText.setOnClickListener(v -> FloatWindow.getInstance(activity).show());
    }

    public void show() {
        // Added only while it has no parent, so repeated calls never add it twice; it sits at the
        // start edge, centred vertically.
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL);
            content.addView(this, params);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
