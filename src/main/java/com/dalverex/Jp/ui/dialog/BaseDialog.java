package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;

/**
 * Full-screen, see-through dialog over the game's activity. The content is built on show() from
 * createContentView(); subclasses swap pages with setContentView(View). Only the dialogs that call
 * setCancelable(true) themselves close on the back key.
 */
public class BaseDialog extends Dialog {
    private final Activity activity;

    public BaseDialog(Activity activity) {
        super(activity, ResUtil.getId(activity, "style", "hg_loading_dialog"));
        this.activity = activity;
        setCancelable(false);
        ScreenUtil.setDialogFullScreen(getWindow());
    }

    /**
     * Each opening builds the content afresh, so a dialog kept between openings (FloatWindow)
     * shows its first page for the current user again.
     */
    @Override
    public void show() {
        if (!isShowing()) {
            setContentView(createContentView());
        }
        super.show();
    }

    public View createContentView() {
        return null;
    }

    public Activity getActivity() {
        return activity;
    }
}
