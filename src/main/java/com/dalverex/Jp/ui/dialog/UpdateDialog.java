/*
 * Tells the player about a new version and opens the download. Callers set force, content, package
 * url and an optional TapTap id, then call show(), which builds the view from those fields. A
 * forced dialog hides its close icon and ignores the back key. The update button tries the TapTap
 * page first, falls back to the package url, and toasts when neither opens; it leaves the dialog
 * open, so a forced update stays on screen after the jump.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

/**
 * New-version notice. A forced update has no close and can't be cancelled; an optional one can.
 */
public class UpdateDialog extends BaseDialog {
    /**
     * Read in createContentView, so the setters take effect on the next show(); only setForce also
     * acts at once, through setCancelable.
     */
    private boolean force = false;
    private String content = "";
    private String packageUrl = "";
    private String tapAppId = "";

    public UpdateDialog(Activity activity) {
        super(activity);
    }

    public void setForce(boolean force) {
        this.force = force;
        // Cancelable is tied to force, so a forced update can't be closed with the back key.
        setCancelable(!force);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setTapAppId(String tapAppId) {
        this.tapAppId = tapAppId;
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_update"), layout);
        ImageView closeIv = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_close"));
        TextView contentTv = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_content"));
        TextView updateTv = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_update"));
        // Empty content leaves the layout's own text.
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
        }
        if (force) {
            closeIv.setVisibility(View.GONE);
        }
        AnimationUtil.click(0.5f, closeIv, updateTv);
        closeIv.setOnClickListener(v -> dismiss());
        updateTv.setOnClickListener(v -> {
            // The TapTap page when a tapAppId is set, else the package url in the browser.
            if (!TextUtils.isEmpty(tapAppId) && openUrl("taptap://taptap.cn/app?app_id=" + tapAppId)) {
                return;
            }
            if (!openUrl(packageUrl)) {
                ToastUtil.show(getActivity(), "更新链接打开失败，请联系客服");
            }
        });
        return layout;
    }

    /**
     * Returns true only when startActivity did not throw; an empty or null url, or no app for the
     * link, gives false.
     */
    private boolean openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Logger.d("即将跳转链接: " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
