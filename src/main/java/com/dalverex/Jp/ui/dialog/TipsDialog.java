/*
 * Full-screen, non-cancellable two-button dialog whose view is built entirely in the constructor.
 * setMessage fills the title and message, and each button dismisses the dialog before calling the
 * matching Callback method.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;

/**
 * Confirmation dialog: both buttons close it, then call back.
 */
public class TipsDialog extends Dialog {
    private TextView titleText;
    private TextView messageText;

    public interface Callback {
        void cancel();

        void submit();
    }

    public TipsDialog(Context context, Callback callback) {
        // Uses the same style and full-screen window as the other dialogs but extends Dialog
        // directly, so its view is built once here rather than on each show().
        super(context, ResUtil.getId(context, "style", "hg_loading_dialog"));
        ScreenUtil.setDialogFullScreen(getWindow());
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_dialog_tips"), null);
        titleText = view.findViewById(ResUtil.getId(context, "id", "tv_title"));
        messageText = view.findViewById(ResUtil.getId(context, "id", "tv_message"));
        TextView cancelButton = view.findViewById(ResUtil.getId(context, "id", "tv_cancel"));
        TextView okButton = view.findViewById(ResUtil.getId(context, "id", "tv_ok"));
        AnimationUtil.click(0.5f, cancelButton, okButton);
        // Dismissing first means a callback that opens another dialog or finishes the activity
        // runs with this one already gone.
        cancelButton.setOnClickListener(v -> {
            dismiss();
            callback.cancel();
        });
        okButton.setOnClickListener(v -> {
            dismiss();
            callback.submit();
        });
        setContentView(view);
    }

    /**
     * The views are held in fields, so the text can be set before or after show(), and changed
     * again later.
     */
    public void setMessage(String title, String message) {
        titleText.setText(title);
        messageText.setText(message);
    }
}
