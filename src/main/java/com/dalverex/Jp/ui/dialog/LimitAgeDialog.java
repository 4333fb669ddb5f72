/*
 * Shows an age-restriction notice whose only button closes the game: it dismisses the dialog,
 * finishes the activity and then ends the whole process.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

public class LimitAgeDialog extends BaseDialog {
    public LimitAgeDialog(Activity activity) {
        super(activity);
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_limit_age"), layout);
        TextView exitTv = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_exit"));
        AnimationUtil.click(0.5f, exitTv);
        exitTv.setOnClickListener(v -> {
            dismiss();
            getActivity().finish();
            // Ending the process makes the exit final even if other activities remain in the task.
            System.exit(0);
        });
        return layout;
    }

    @Override
    public void show() {
        // Set before super.show so the window opens with the slide style.
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        super.show();
    }
}
