/*
 * Shows a daily sign-in popup with a remote image, a back button, an OK button that opens a link,
 * and a checkbox for hiding the popup for the day. The caller builds it with the image and link
 * URLs and enqueues it through showWithQueue, and the queue manager shows it once no other queued
 * dialog is up. Closing it reports the checkbox choice to the server and tells the queue to show
 * its next dialog.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

public class DailySignInDialog extends BaseDialog implements View.OnClickListener {

    private ImageView contentImage;
    private ImageView backButton;
    private CheckBox checkBox;
    private TextView okButton;
    /**
     * Mirrors the checkbox and is read only in dismiss, so ticking it has no effect until the
     * dialog closes.
     */
    private boolean checked = false;
    private String imageUrl;
    private String jumpUrl;

    public DailySignInDialog(Activity activity, String imageUrl, String jumpUrl) {
        super(activity);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        setCancelable(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The hide request goes out after the window is gone, and only if the box is ticked at
        // close time, so unticking before closing cancels it.
        if (checked) {
            RequestHelper.requestHideDailySignInToday();
        }
        // Notify queue manager that dialog has been dismissed
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        // The back button closes the dialog, but the OK button leaves it open, so the user can
        // come back and press back.
        if (view == backButton) {
            dismiss();
            return;
        }
        if (view == okButton) {
            // An empty link shows an error toast; any other string is tried as an ACTION_VIEW
            // intent, and a failure to start it shows a different toast.
            if (!"".equals(jumpUrl)) {
                // 打开指定网址
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "跳转失败，请联系客服");
                }
            } else {
                ToastUtil.show(getActivity(), "跳转链接获取失败, 请联系客服");
            }
        }
    }

    /**
     * Show dialog using queue
     */
    public void showWithQueue() {
        DialogQueueManager.getInstance().addDialog(this, "daily_sign_in");
    }

    @Override
    public View createContentView() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_daily_sign_in"), layout);
        contentImage = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_content"));
        backButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        checkBox = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_check"));
        okButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        AnimationUtil.click(0.5f, backButton, okButton);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });
        // An empty image URL leaves the image view as the layout defines it; SIZE_ORIGINAL makes
        // Glide load the image at its full pixel size rather than scaling it to the view.
        if (!"".equals(imageUrl)) {
            try {
                Glide.with(getActivity()).load(imageUrl).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(contentImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return layout;
    }
}
