/*
 * Invitation dialog for a WeCom contact, run through DialogQueueManager like VIPCustomerDialog:
 * showWithQueue hands it to the queue and every dismissal reports back. createContentView fills
 * the description and adds one square image per entry of imgs to a row. The back icon closes the
 * dialog. The ok button opens url with ACTION_VIEW and toasts when no app can take it.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import org.json.JSONArray;

/**
 * WeCom invitation shown through DialogQueueManager; dismiss() hands control back to the queue.
 */
public class WeComDialog extends BaseDialog implements View.OnClickListener {
    private ImageView backButton;
    private TextView okButton;
    private String des;
    private String url;
    private JSONArray imgs;

    public WeComDialog(Activity activity, String des, String url, JSONArray imgs) {
        super(activity);
        this.des = des;
        this.url = url;
        this.imgs = imgs;
        // Cancelable, so the back key also closes it through dismiss().
        setCancelable(true);
    }

    @Override
    public void dismiss() {
        // Reports to the queue after the dialog is gone, whatever closed it.
        super.dismiss();
        // Notify queue manager that dialog has been dismissed
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            dismiss();
        } else if (view == okButton) {
            // The dialog stays open after the jump; only the back icon or the back key closes it.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), "跳转失败，请联系客服");
            }
        }
    }

    /**
     * Show dialog using queue
     */
    public void showWithQueue() {
        // Queued under the wecom key rather than shown directly.
        DialogQueueManager.getInstance().addDialog(this, "wecom");
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_wecom"), layout);
        backButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        TextView desText = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_des"));
        LinearLayout imgsLayout = layout.findViewById(ResUtil.getId(getContext(), "id", "ll_imgs"));
        okButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        AnimationUtil.click(0.5f, backButton, okButton);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        desText.setText(des);
        // 100dp in pixels. At density 2.0, size is 200, so each image is 200x200 with 20px margins
        // on the left and right.
        int size = (int) (100 * getActivity().getResources().getDisplayMetrics().density);
        // Images go into a freshly inflated layout on each build, so reopening doesn't stack up a
        // second set.
        for (int i = 0; i < imgs.length(); i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 10, 0, size / 10, 0);
            imgsLayout.addView(imageView, params);
            try {
                // The try is per image, so one failing entry doesn't stop the rest from loading.
                Glide.with(getActivity()).load(imgs.getString(i)).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return layout;
    }
}
