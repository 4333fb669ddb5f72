package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;

/**
 * Full-screen, see-through dialog over the game's activity. The content is built on the first
 * show() from createContentView(); subclasses swap pages with setContentView(View).
 */
public class BaseDialog extends Dialog {
    private final Activity activity;

    public BaseDialog(Activity activity) {
        super(activity, ResUtil.getId(activity, "style", "hg_loading_dialog"));
        this.activity = activity;
        ScreenUtil.setDialogFullScreen(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once, inside the first show().
        setContentView(createContentView());
    }

    public View createContentView() {
        return createView();
    }

    public View createView() {
        return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public Activity getActivityContext() {
        return activity;
    }
}
