/*
 * A full-screen loading overlay that the user cannot cancel; start shows it and stop hides it, and
 * each does nothing if the dialog is already in the requested state.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, ResUtil.getId(context, "style", "hg_loading_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ScreenUtil.setDialogFullScreen(getWindow());
    }

    public void start() {
        if (!isShowing()) {
            // The layout is inflated after show() and again on every start, so each start gets a
            // fresh view.
            this.show();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View loadingView = inflater.inflate(ResUtil.getLayoutId(getContext(), "hg_dialog_loading"), null);
            setContentView(loadingView);
        }
    }

    public void stop() {
        if (isShowing()) {
            this.dismiss();
        }
    }
}
