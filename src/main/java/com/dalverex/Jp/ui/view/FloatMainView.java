/*
 * Builds the floating window's main menu page, which shows the current user's name and real-name
 * status and sends each menu tap to the matching FloatWindow action. The constructor inflates the
 * layout, and then initViews looks up the child views, attaches this class as their click
 * listener, and decides which optional buttons appear. onClick compares the tapped view with those
 * fields and then navigates, dismisses the window, opens a confirmation dialog or starts the VIP
 * customer request. That request parses the server JSON and shows a VIPCustomerDialog on the UI
 * thread.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.ui.dialog.TipsDialog;
import com.dalverex.Jp.ui.dialog.VIPCustomerDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗主页面
 */
public class FloatMainView extends LinearLayout implements View.OnClickListener {

    /**
     * Host window used for page navigation and dismissal, and the source of the preference store
     * that initViews reads for the points button.
     */
    private FloatWindow floatWindow;

    /**
     * Used to build dialogs, show toasts and post work to the UI thread from network callbacks.
     */
    private Activity activity;

    /**
     * Filler view that is shown only when exactly one of the points and VIP buttons is visible.
     */
    private LinearLayout emptyLayout;
    private ImageView backIcon;
    private TextView nameText;
    private TextView realNameText;
    private LinearLayout changeAccountLayout;
    private LinearLayout zoneLayout;
    private LinearLayout fuliLayout;
    private LinearLayout customerLayout;
    private LinearLayout settingLayout;
    private LinearLayout hideFloatLayout;
    private LinearLayout moneyLayout;
    private LinearLayout vipLayout;

    /**
     * The layout must be inflated into this view before initViews runs, because every findViewById
     * there searches the inflated children.
     */
    public FloatMainView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        int layoutId = ResUtil.getLayoutId(activity, "hg_float_main");
        LayoutInflater.from(activity).inflate(layoutId, this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Taps are matched by identity against the fields set in initViews, and a view that
        // matches none of them does nothing.
        if (view == backIcon) {
            floatWindow.dismiss();
        } else if (view == changeAccountLayout) {
            // Logout waits for confirmation, and cancel only logs.
            TipsDialog tipsDialog = new TipsDialog(activity, new TipsDialog.Callback() {
                @Override
                public void cancel() {
                    Logger.i("取消切换账号");
                }

                @Override
                public void submit() {
                    Logger.i("切换账号");
                    // The window is dismissed first, and then registered listeners are told about
                    // the logout with the code 2 and a reason text.
                    floatWindow.dismiss();
                    CallbackManager.getInstance().onLogoutSuccess(2, "悬浮窗切换账号");
                }
            });
            tipsDialog.setMessage("切换账号", "即将登出当前账号，是否继续?");
            tipsDialog.show();
        } else if (view == zoneLayout) {
            floatWindow.goZoneView();
        } else if (view == fuliLayout) {
            floatWindow.goFuliView();
        } else if (view == customerLayout) {
            floatWindow.goCustomerView();
        } else if (view == settingLayout) {
            floatWindow.goSettingView();
        } else if (view == hideFloatLayout) {
            TipsDialog dialog = new TipsDialog(activity, new TipsDialog.Callback() {
                @Override
                public void cancel() {
                    Logger.i("取消隐藏浮窗");
                }

                @Override
                public void submit() {
                    Logger.i("隐藏浮窗");
                    // Hides the FloatIconView instance for this activity and then closes the
                    // window.
                    FloatIconView.getInstance(activity).hide();
                    floatWindow.dismiss();
                }
            });
            dialog.setMessage("隐藏浮窗", "即将隐藏浮窗直至下次登录，是否继续?");
            dialog.show();
        } else if (view == moneyLayout) {
            floatWindow.goWalletView();
        } else if (view == vipLayout) {
            requestVipCustomer();
        }
    }

    /**
     * Resource ids are resolved by name at runtime through ResUtil, so each name must exist in the
     * inflated layout.
     */
    private void initViews() {
        backIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        nameText = findViewById(ResUtil.getId(getContext(), "id", "tv_name"));
        realNameText = findViewById(ResUtil.getId(getContext(), "id", "tv_real_name"));
        changeAccountLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_change_account"));
        zoneLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_zone"));
        fuliLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_fuli"));
        customerLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_customer"));
        settingLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_setting"));
        hideFloatLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_hide_float"));
        moneyLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_money"));
        vipLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_vip"));
        emptyLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_empty"));

        zoneLayout.setOnClickListener(this);
        changeAccountLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        fuliLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        hideFloatLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backIcon, changeAccountLayout, zoneLayout, fuliLayout, customerLayout, settingLayout, hideFloatLayout, moneyLayout, vipLayout);


        //登录类型为1或2时对用户名中间四位打码
        if (CurrentUserConfig.getInstance().getLoginType() == 1 || CurrentUserConfig.getInstance().getLoginType() == 2) {
            String phone = CurrentUserConfig.getInstance().getUserName();
            // Keeps the first three digits and masks the next four, so "13812345678" becomes
            // "138****5678". A name with no run of seven digits does not match and is shown
            // unchanged.
            phone = phone.replaceAll("(\\d{3})\\d{4}(.*)", "$1****$2");
            nameText.setText(phone);
        } else {
            nameText.setText(CurrentUserConfig.getInstance().getUserName());
        }

        // When the user is not real-name verified, the layout's own text for this field stays as
        // it is.
        if (CurrentUserConfig.getInstance().isReal()) {
            realNameText.setText("实名状态：已实名");
        }

        // 初始化按钮显示状态
        moneyLayout.setVisibility(INVISIBLE);
        // Both optional buttons start INVISIBLE, so they keep their space. If neither is enabled,
        // both stay INVISIBLE, and if both are enabled, both become VISIBLE while the filler stays
        // GONE.
        vipLayout.setVisibility(INVISIBLE);
        emptyLayout.setVisibility(GONE);
        // 检查积分按钮显示配置
        String showJifenStatus = (String) floatWindow.getSpHelper().get("show_jifen", "");
        // Only the stored text "1" enables the points button, and a missing key reads as "" and
        // leaves it hidden.
        boolean showJifenButton = "1".equals(showJifenStatus);
        
        // 检查VIP专属客服按钮显示配置
        boolean showVipCustomerButton = CurrentRoleConfig.getInstance().isVipCustomerShow();
        
        // 设置按钮可见性
        if(showJifenButton) {
            moneyLayout.setVisibility(VISIBLE);
        }
        
        if(showVipCustomerButton) {
            vipLayout.setVisibility(VISIBLE);
        }
        
        // 设置按钮布局
        if (showVipCustomerButton && !showJifenButton) {
           
            // 情况1：只显示VIP专属客服，隐藏积分
            moneyLayout.setVisibility(GONE);
            // The GONE button gives up its space and the filler takes its place.
            emptyLayout.setVisibility(VISIBLE);
        } else if (!showVipCustomerButton && showJifenButton) {
           
            // 情况2：只显示积分，隐藏VIP专属客服
            vipLayout.setVisibility(GONE);
            emptyLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Fetches the VIP customer configuration each time the button is tapped. A network failure
     * shows a toast, and a response code other than "1" does nothing.
     */
    private void requestVipCustomer() {

        // VIP专属客服配置请求
        RequestHelper.requestVipCustomerConfig(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "VIP专属客服请求失败，请检查网络");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // org.json's getString also returns a numeric code as text, so both 1 and "1"
                    // pass the check below.
                    String code = jsonObject.getString("code");

                    // 检查响应代码
                    if ("1".equals(code)) {
                        // 解析data对象
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // These three fields are required, and if any is missing a JSONException
                        // is thrown, which leads to the toast in the catch block.
                        String image = dataObject.getString("image");
                        String jumpUrl = dataObject.getString("jumpUrl");
                        String customer = dataObject.getString("customer");
                        // optString returns an empty string when these optional image fields are
                        // absent.
                        String closeImg = dataObject.optString("closeImg");
                        String jumpImg = dataObject.optString("jumpImg");



                        // 显示VIP专属客服弹窗
                        activity.runOnUiThread(() -> {
                            // The dialog is built on the UI thread because this callback may run
                            // on a network thread.
                            VIPCustomerDialog vipDialog = new VIPCustomerDialog(activity, image, jumpUrl, customer, closeImg, jumpImg);
                            vipDialog.showWithQueue();
                        });

                        // The shown flag is set and the window closed right after the dialog is
                        // posted, without waiting for it to appear.
                        CurrentRoleConfig.getInstance().setHasVipCustomerDialogShowed(true);
                        floatWindow.dismiss();
                    }
                } catch (JSONException e) {
                    // Reached on malformed JSON or missing required fields, and the user gets a
                    // toast pointing to game support.
                    Logger.e("专属客服配置JSON数据解析失败: " + e.getMessage());
                    ToastUtil.show(activity, "VIP专属客服获取失败，请联系游戏客服");
                }
            }
        });
    }
}
