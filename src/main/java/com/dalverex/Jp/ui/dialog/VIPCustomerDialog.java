/*
 * Banner dialog for a dedicated customer contact, run through DialogQueueManager. showWithQueue
 * hands it to the queue, and every dismissal, by the close icon or the back key, reports back to
 * the queue. createContentView loads the banner and the optional button images with Glide. The
 * jump button opens jumpUrl, or copies the customer contact to the clipboard when that fails. A
 * long press on the banner saves its image through ImageDownloader.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ImageDownloader;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

/**
 * VIP customer banner shown through DialogQueueManager; dismiss() hands control back to the queue.
 */
public class VIPCustomerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Set anew on each createContentView, so onClick always compares against the views currently
     * shown.
     */
    private ImageView contentImage;
    private ImageView closeButton;
    private ImageView jumpButton;
    private String image;
    private String jumpUrl;
    private String customer;
    private String closeImg;
    private String jumpImg;

    public VIPCustomerDialog(Activity activity, String image, String jumpUrl, String customer, String closeImg, String jumpImg) {
        super(activity);
        this.image = image;
        this.jumpUrl = jumpUrl;
        this.customer = customer;
        this.closeImg = closeImg;
        this.jumpImg = jumpImg;
        // Overrides the non-cancellable default so the back key closes it; cancelling also passes
        // through dismiss() below.
        setCancelable(true);
    }

    @Override
    public void dismiss() {
        // The queue is told after the dialog is gone, whatever closed it.
        super.dismiss();
        // Notify queue manager that dialog has been dismissed
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        // Identity checks against the fields set in createContentView let one listener serve both
        // buttons.
        if (view == closeButton) {
            dismiss();
        } else if (view == jumpButton) {
            // The link opens the contact app; when it can't, the contact is copied instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                Logger.e("专属客服链接打开失败: " + e.getMessage());
                copyCustomer();
            }
        }
    }

    private void copyCustomer() {
        // With no contact to copy, the player only gets a toast.
        if (TextUtils.isEmpty(customer)) {
            ToastUtil.show(getActivity(), "跳转失败，请联系客服");
            return;
        }
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Label", customer));
        ToastUtil.show(getActivity(), "跳转失败，已复制客服联系方式：" + customer);
    }

    /**
     * Show dialog using queue
     */
    public void showWithQueue() {
        // Hands this dialog to the queue under the vip_customer key instead of calling show()
        // directly.
        DialogQueueManager.getInstance().addDialog(this, "vip_customer");
    }

    @Override
    public View createContentView() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_vip_customer"), layout);
        contentImage = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_content"));
        closeButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_close"));
        jumpButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_jump"));
        AnimationUtil.click(0.5f, closeButton, jumpButton);
        closeButton.setOnClickListener(this);
        jumpButton.setOnClickListener(this);
        // A long press saves the image into the gallery.
        contentImage.setOnLongClickListener(v -> {
            ImageDownloader.getInstance().downloadImage(getActivity(), image);
            return true;
        });
        // An exception thrown while starting the loads is only printed, and the layout is still
        // returned.
        try {
            if (!TextUtils.isEmpty(image)) {
                Glide.with(getActivity()).load(image).into(contentImage);
            }
            // Empty optional images keep the layout's own.
            if (!TextUtils.isEmpty(closeImg)) {
                Glide.with(getActivity()).load(closeImg).into(closeButton);
            }
            if (!TextUtils.isEmpty(jumpImg)) {
                Glide.with(getActivity()).load(jumpImg).into(jumpButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }
}
