/*
 * Runs an invite-to-review flow with an optional gift-code reward. showDialog stores the settings
 * and enqueues the dialog. The first OK click opens the review page and records the time, and the
 * host's call to onResume after the player returns checks how long they were away. If a reward is
 * set and at least waitMillis passed, it asks the server for a gift code and the OK button becomes
 * a copy button. Dismissing resets the flow flags, drops the shared instance and lets the queue
 * show its next dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;
import com.dalverex.Jp.utils.helper.TapV4Helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteReviewDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "InviteReviewDialog";
    /**
     * Cleared in dismiss, so getInstance returns the same dialog only while it is open or waiting
     * in the queue.
     */
    private static InviteReviewDialog instance;
    private ImageView backButton;
    private TextView contentText;
    private LinearLayout awardLayout;
    private ImageView award1Image;
    private ImageView award2Image;
    private ImageView award3Image;
    private TextView giftCodeText;
    private TextView okButton;
    private boolean hasAward = false;
    private String content = "";
    private String jumpUrl = "";
    private JSONArray awards;
    /**
     * True from a started jump until dismiss or a too-early return; it gates both the code request
     * in onResume and the switch of the OK button to copying.
     */
    private boolean jumpStarted = false;
    private boolean useTapSdk = true;
    /**
     * Defaults to 10 seconds and is overwritten by showDialog.
     */
    private long waitMillis = 10000;
    private long jumpTime = 0;
    /**
     * Set only when a response arrives, so a network error leaves it false and a later onResume
     * may request again.
     */
    private boolean giftCodeRequested = false;

    public InviteReviewDialog(Activity activity) {
        super(activity);
    }

    /**
     * 跳转到评论页面
     */
    private void jumpToReview() {
        if (TextUtils.isEmpty(jumpUrl)) {
            Logger.e(TAG, "跳转链接为空!");
            ToastUtil.show(getActivity(), "跳转链接失效，请联系客服");
            return;
        }

        // Set before launching so the failure branches below can clear it; the Tap SDK branch
        // never clears it.
        jumpStarted = true;
        jumpTime = System.currentTimeMillis();
        Logger.i(TAG, "起始时间：" + jumpTime);

        if (jumpUrl.startsWith("taptap://")) {
            String tapAppId = extractAppId(jumpUrl);
            if (!TextUtils.isEmpty(tapAppId) && useTapSdk) {
                Logger.i(TAG, "tap appId by pattern is " + tapAppId);
                Logger.i(TAG, "TapSdk跳转");
                TapV4Helper.getInstance().openReview(getActivity(), tapAppId);
            } else {
                Logger.i(TAG, "应用链接跳转");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(jumpUrl));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "请检查是否安装了TapTap应用");
                    jumpStarted = false;
                }
            }
        } else {
            Logger.i(TAG, "非tap链接跳转");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jumpUrl));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), "跳转失败，请联系客服");
                jumpStarted = false;
            }
        }
    }

    private String extractAppId(String url) {
        // 创建 Pattern 实例
        Pattern pattern = Pattern.compile(".*[?&]app_id=([^&]*).*");

        // 创建 Matcher 实例
        Matcher matcher = pattern.matcher(url);

        // 检查是否匹配
        if (matcher.matches()) {
            // 提取 app_id 参数值
            return matcher.group(1);
        }

        return "";
    }

    /**
     * The activity argument is used only when no instance exists; later calls return the existing
     * dialog, even for another activity.
     */
    public static InviteReviewDialog getInstance(Activity activity) {
        if (instance == null) {
            instance = new InviteReviewDialog(activity);
        }
        return instance;
    }

    public void copyCode() {
        // The code is read back from the text view, so copying works only after a successful
        // response has filled it in.
        String code = giftCodeText.getText().toString().trim();
        if (code.equals("")) {
            ToastUtil.show(getActivity(), "礼包码获取失败, 请联系客服");
            return;
        }
        try {
            // A failure reaching the clipboard is only logged, with no toast.
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", code);
            cm.setPrimaryClip(clipData);
            ToastUtil.show(getActivity(), "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // These resets, together with clearing the instance, let the next showDialog start a fresh
        // flow.
        jumpStarted = false;
        giftCodeRequested = false;
        instance = null;
        // Notify queue manager that dialog has been dismissed
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            dismiss();
        } else if (view == okButton) {
            // After a jump with a reward set, OK copies the code instead of jumping again; without
            // a reward, every click reopens the review page.
            if (hasAward && jumpStarted) {
                copyCode();
                return;
            }
            jumpToReview();
        }
    }

    /**
     * Meant to be called from the host activity's onResume; each early return leaves the state
     * untouched, so a later resume can still qualify.
     */
    public void onResume() {
        if (!isShowing()) {
            return;
        }
        if (!hasAward) {
            Logger.w(TAG, "没有设置奖励");
            return;
        }
        if (!jumpStarted) {
            Logger.w(TAG, "未通过按钮跳转评论");
            return;
        }
        if (giftCodeRequested) {
            Logger.w(TAG, "已请求过一次礼包码，无需重复请求");
            return;
        }
        long resumeTime = System.currentTimeMillis();
        Logger.i(TAG, "跳回游戏时间：" + resumeTime);
        // Example: a jump at 1,000,000 ms and a resume at 1,012,000 give 12,000 ≥ 10,000, so the
        // code is requested; a resume at 1,005,000 gives 5,000 and clears jumpStarted, so the
        // player must press OK and jump again.
        if (resumeTime - jumpTime >= waitMillis) {
            // The text is cleared and the button relabelled before the request, so until a
            // response arrives a click copies nothing and shows the failure toast.
            giftCodeText.setText("");
            okButton.setText("一键复制礼包码");
            RequestHelper.requestGiftCode(new BaseRequest.Callback() {
                @Override
                public void onResponse(String result) {
                    giftCodeRequested = true;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Code 1 puts the data string in the text view; any other code shows the
                        // server msg, or the default text when msg is absent, and a malformed body
                        // is only logged.
                        if (code == 1) {
                            String cdk = jsonObject.optString("data");
                            giftCodeText.setText(cdk);
                            return;
                        }
                        String msg = jsonObject.optString("msg", "礼包码获取失败, 请联系客服");
                        ToastUtil.show(getActivity(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtil.show(getActivity(), "礼包码获取失败, 请联系客服");
                }
            });
        } else {
            jumpStarted = false;
            Logger.w(TAG, "无效评论行为");
        }
    }

    /**
     * 显示邀请评论对话框
     *
     * @param hasAward    是否有奖励
     * @param content     内容
     * @param jumpUrl     跳转链接
     * @param awards      奖励列表
     * @param useTapSdk   是否使用TapSdk
     * @param waitMillis  等待时间（毫秒）
     */
    public void showDialog(boolean hasAward, String content, String jumpUrl, JSONArray awards, boolean useTapSdk, long waitMillis) {
        this.hasAward = hasAward;
        this.content = content;
        // jumpUrl must be non-null because of the trim, and awards must be non-null because
        // createContentView reads its length.
        this.jumpUrl = jumpUrl.trim();
        this.awards = awards;
        this.useTapSdk = useTapSdk;
        this.waitMillis = waitMillis;
        DialogQueueManager.getInstance().addDialog(this, "invite_review");
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_invite_review"), layout);
        backButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        contentText = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_content"));
        awardLayout = layout.findViewById(ResUtil.getId(getContext(), "id", "ll_award"));
        award1Image = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award1"));
        award2Image = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award2"));
        award3Image = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award3"));
        giftCodeText = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_gift_code"));
        okButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        AnimationUtil.click(0.5f, backButton, okButton);
        // The award row is hidden when there is no reward, but its images still load when awards
        // has entries.
        if (!hasAward) {
            awardLayout.setVisibility(View.GONE);
        }
        if (!"".equals(content)) {
            contentText.setText(content);
        }
        // Images load in order; if awards has fewer than three entries, getString throws at the
        // first missing index and the catch leaves the remaining images empty.
        if (awards.length() > 0) {
            try {
                String award1 = awards.getString(0);
                Glide.with(layout).load(award1).into(award1Image);
                String award2 = awards.getString(1);
                Glide.with(getContext()).load(award2).into(award2Image);
                String award3 = awards.getString(2);
                Glide.with(getActivity()).load(award3).into(award3Image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return layout;
    }
}
