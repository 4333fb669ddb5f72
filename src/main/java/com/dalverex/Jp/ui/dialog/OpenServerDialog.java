/*
 * Shows a server-opening notice with optional text and an optional link, and lets the user ask
 * again whether the game server is open. createContentView inflates the layout, fills the message
 * (parsed as HTML when tags are found), hides the link when jumpUrl is empty, and wires the two
 * click handlers. The confirm handler is rate-limited through lastClickTime and asks
 * OpenServerConfig for the current state for the current uid. A false result dismisses the dialog
 * and reports login success through CallbackManager with the current uid and sign; show() skips a
 * second display while one is already visible.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.OpenServerConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

public class OpenServerDialog extends BaseDialog {
    private long openTime;
    private String content;
    private String jumpUrl;

    /** 上次点击确认按钮的时间，避免频繁点击 */
    private long lastClickTime = 0;

    public OpenServerDialog(Activity activity, long openTime, String content, String jumpUrl) {
        super(activity);
        this.openTime = openTime;
        this.content = content;
        this.jumpUrl = jumpUrl;
    }

    @Override
    public View createContentView() {
        LinearLayout llRoot = new LinearLayout(getActivity());
        // Resource ids are resolved by name at runtime through ResUtil, and the inflated layout is
        // attached to a fresh LinearLayout that becomes the dialog content.
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_open_server"), llRoot);

        TextView tvContent = llRoot.findViewById(ResUtil.getId(getActivity(), "id", "tv_content"));
        TextView tvJumpUrl = llRoot.findViewById(ResUtil.getId(getActivity(), "id", "tv_jump_url"));
        TextView tvOk = llRoot.findViewById(ResUtil.getId(getActivity(), "id", "tv_ok"));

        AnimationUtil.click(0.5f, tvJumpUrl, tvOk);

        // 点击 tvJumpUrl 跳转浏览器链接
        tvJumpUrl.setOnClickListener(view -> {
            // A null or empty link makes the click do nothing; the link view is also hidden
            // further down in that case.
            if (TextUtils.isEmpty(jumpUrl)) {
                return;
            }
            // 打开浏览器
            try {
                Logger.d("即将跳转链接: " + jumpUrl);
                // ACTION_VIEW lets the system choose the app for the URI; any exception, such as
                // no app being able to handle it, is only printed, so the dialog stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jumpUrl));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // 点击确认按钮
        tvOk.setOnClickListener(view -> {
            // 快速点击判断
            long now = System.currentTimeMillis();
            // Only accepted clicks move lastClickTime: a click at 1000 ms followed by one at 3000
            // ms is ignored (2000 < 2500), and the next one at 3600 ms passes. The initial 0 lets
            // the first click through.
            if (now - lastClickTime < 2500) {
                Logger.d("频繁点击");
                return;
            }
            lastClickTime = now;

            // 请求接口，判断是否已开服
            final String uid = CurrentUserConfig.getInstance().getUid();

            OpenServerConfig.getInstance().checkOpenServerDialog(uid, new OpenServerConfig.ReqOpenServerConfigCallback() {
                @Override
                public void onSuccess(boolean openServer) {
                    // A true flag keeps the dialog showing with a toast; a false flag closes it
                    // and hands the stored login result to the game.
                    if (openServer) {
                        // 尚未开服,什么都不做，继续显示弹窗
                        Logger.d("尚未开服");
                        ToastUtil.show(getActivity(), "游戏尚未开服");
                    } else {
                        // 可以开服，关闭当前弹窗, 直接返回登录回调
                        OpenServerDialog.this.dismiss();
                        CallbackManager.getInstance().onLoginSuccess(uid, CurrentUserConfig.getInstance().getSign(), false);
                    }
                }

                @Override
                public void onError(String err) {
                    // Errors keep the dialog open, so the user can tap confirm again once the 2500
                    // ms window has passed.
                    Logger.e("开服检查失败: " + err);
                    ToastUtil.show(getActivity(), "开服检查失败，请稍后重试");
                }
            });

        });

        // A null or empty message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            if (DalverexTextUtil.containsHtmlTags(content)) {
                Logger.d("弹窗文本包含 html 标签");
                tvContent.setText(Html.fromHtml(content));
            } else {
                Logger.d("弹窗文本不包含 html 标签");
                tvContent.setText(content);
            }
        }

        if (TextUtils.isEmpty(jumpUrl)) {
            tvJumpUrl.setVisibility(View.GONE);
        }

        return llRoot;
    }

    @Override
    public void show() {
        // Repeated show calls on an already visible dialog return early instead of showing it
        // again.
        if (isShowing()) {
            return;
        }
        super.show();
    }
}
