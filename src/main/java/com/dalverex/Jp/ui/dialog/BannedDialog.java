/*
 * Non-cancellable dialog that shows a given message; its only button closes the dialog and the
 * activity, then ends the process.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

/**
 * Shows why the player can't go on; its button ends the process, as LimitAgeDialog's does.
 */
public class BannedDialog extends BaseDialog {
    private String msg;

    public BannedDialog(Activity activity, String msg) {
        super(activity);
        this.msg = msg;
        // The back key can't close it, so the exit button is the only way out.
        setCancelable(false);
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_banned"), layout);
        TextView contentTv = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_content"));
        TextView exitTv = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_exit"));
        contentTv.setText(msg);
        AnimationUtil.click(0.5f, exitTv);
        exitTv.setOnClickListener(v -> {
            // The dialog is dismissed and the activity finished before System.exit(0) ends the
            // whole process, not only this screen.
            dismiss();
            getActivity().finish();
            System.exit(0);
        });
        return layout;
    }
}
