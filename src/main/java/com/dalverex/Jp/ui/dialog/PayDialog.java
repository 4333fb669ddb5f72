/*
 * Runs the in-game purchase dialog for one SKU: building the view triggers a product-info request
 * whose answer fills the price, discount and points rows. Choosing a pay type sends an order
 * request. For WeChat and Alipay the response opens PayActivity with the pay URL. For points,
 * after a confirmation prompt, the response schedules an order status check one second later.
 * Every outcome is reported through CallbackManager with codes 1 (cancel), 2 (network), 3 (server
 * or payment failure) or 4 (JSON parse error). The loading dialog is shown before the order
 * request and hidden on each branch that handles its answer.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.activity.PayActivity;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "PayDialog";

    // 支付类型，1 微信支付，2 支付宝，3 积分
    private static final String WEPAY_TYPE = "1";
    private static final String ALIPAY_TYPE = "2";
    private static final String JIFEN_TYPE = "3";

    /**
     * The activity is kept so network callbacks can show toasts, post view updates with
     * runOnUiThread and start PayActivity.
     */
    private Activity activity;
    private ImageView backButton;
    private TextView skuNameView;
    private TextView skuPriceView;
    private RelativeLayout jifenLayout;
    private TextView jifenNumView;
    private RelativeLayout discountLayout;
    private TextView discountView;
    private TextView discountPriceView;
    private TextView realCostView;
    private RelativeLayout jifenCostLayout;
    private TextView jifenCostView;
    private LinearLayout alipayLayout;
    private LinearLayout wepayLayout;
    private LinearLayout jifenPayLayout;

    private String skuId;
    private String cpOrderId;
    private String extra;
    /**
     * Points balance and points cost from the product response. They stay "0" until a successful
     * response overwrites them, and payPoints is quoted in the points confirmation prompt.
     */
    private String points = "0";
    private String payPoints = "0";
    /**
     * Created on first use by showLoading and reused for later orders.
     */
    private LoadingDialog loadingDialog;

    public PayDialog(Activity activity, String skuId, String cpOrderId, String extra) {
        super(activity);
        this.activity = activity;
        this.skuId = skuId;
        this.cpOrderId = cpOrderId;
        this.extra = extra;

        Logger.d(TAG, "skuId: " + skuId);
        Logger.d(TAG, "cpOrderId: " + cpOrderId);
        Logger.d(TAG, "extra: " + extra);
    }


    @Override
    public View createContentView() {
        LinearLayout llRoot = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_pay"), llRoot);

        backButton = llRoot.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        skuNameView = llRoot.findViewById(ResUtil.getId(getContext(), "id", "tv_sku_name"));
        skuPriceView = llRoot.findViewById(ResUtil.getId(getContext(), "id", "tv_sku_price"));
        jifenLayout = llRoot.findViewById(ResUtil.getId(getContext(), "id", "rl_jifen"));
        jifenNumView = llRoot.findViewById(ResUtil.getId(getContext(), "id", "tv_jifen_num"));
        discountLayout = llRoot.findViewById(ResUtil.getId(getContext(), "id", "rl_discount"));
        discountView = llRoot.findViewById(ResUtil.getId(getContext(), "id", "tv_discount"));
        discountPriceView = llRoot.findViewById(ResUtil.getId(getContext(), "id", "tv_discount_price"));
        realCostView = llRoot.findViewById(ResUtil.getId(getContext(), "id", "tv_real_cost"));
        jifenCostLayout = llRoot.findViewById(ResUtil.getId(getContext(), "id", "rl_jifen_cost"));
        jifenCostView = llRoot.findViewById(ResUtil.getId(getContext(), "id", "tv_jifen_cost"));
        alipayLayout = llRoot.findViewById(ResUtil.getId(getContext(), "id", "ll_alipay"));
        wepayLayout = llRoot.findViewById(ResUtil.getId(getContext(), "id", "ll_wepay"));
        jifenPayLayout = llRoot.findViewById(ResUtil.getId(getContext(), "id", "ll_jifen_pay"));

        AnimationUtil.click(0.5f, backButton, alipayLayout, wepayLayout, jifenPayLayout);

        backButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wepayLayout.setOnClickListener(this);
        jifenPayLayout.setOnClickListener(this);

        // Optional rows start hidden and are revealed only by the product response: the discount
        // row when percent is below 1, the points rows when switchStatus is "1".
        jifenLayout.setVisibility(View.GONE);
        jifenCostLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        jifenPayLayout.setVisibility(View.GONE);

        // The request starts after every view field is bound, because its callback writes into
        // those views.
        loadProductInfo();

        return llRoot;
    }

    @Override
    public void onClick(View v) {
        // Closing with the back button counts as a payment failure with code 1, so the caller
        // always gets a result.
        if (v == backButton) {
            CallbackManager.getInstance().onPayFailed(1, "取消支付");
            dismiss();
        } else if (v == alipayLayout) {
            selectPayType(ALIPAY_TYPE);
        } else if (v == wepayLayout) {
            selectPayType(WEPAY_TYPE);
        } else if (v == jifenPayLayout) {
            selectPayType(JIFEN_TYPE);
        }
    }

    @Override
    public void show() {
        // The window animation is set before super.show so that it applies to this showing.
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        super.show();
    }

    /**
     * 加载商品支付信息
     */
    private void loadProductInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", skuId);
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());

        RequestHelper.requestProductInfo(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败");
                ToastUtil.show(activity, "获取支付信息失败，请检查网络");
                PayDialog.this.dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // 获取商品信息
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // A code of 1 means success; any other code reports failure 3 with the code in
                    // the message and closes the dialog.
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String skuName = data.getString("name");
                        String skuAmount = data.getString("amount");
                        String discountAmount = data.getString("discount");
                        String realCost = data.getString("money");
                        // The points fields are written here, off the posted UI block, so
                        // selectPayType can read payPoints later.
                        points = data.getString("points");
                        payPoints = data.getString("payPoints");
                        String switchStatus = data.getString("switchStatus");
                        double percent = data.getDouble("percent");

                        // Only view changes are posted to the UI thread; the parsed values are
                        // captured as effectively final locals.
                        activity.runOnUiThread(() -> {
                            skuNameView.setText(skuName);
                            skuPriceView.setText(skuAmount);
                            realCostView.setText(realCost);

                            // The discount is shown on a ten-point scale: a percent of 0.8 becomes
                            // 8.0 and is displayed as "8.0 折". At 1 or above the discount row
                            // stays hidden.
                            if (percent < 1) {
                                discountLayout.setVisibility(View.VISIBLE);
                                discountView.setText((percent * 10) + " 折");
                                discountPriceView.setText(discountAmount);
                            }
                            if ("1".equals(switchStatus)) {
                                jifenLayout.setVisibility(View.VISIBLE);
                                jifenCostLayout.setVisibility(View.VISIBLE);
                                jifenPayLayout.setVisibility(View.VISIBLE);
                                jifenNumView.setText(points);
                                jifenCostView.setText(payPoints);
                            } else {
                                jifenLayout.setVisibility(View.GONE);
                                jifenCostLayout.setVisibility(View.GONE);
                                jifenPayLayout.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        CallbackManager.getInstance().onPayFailed(3, "获取商品信息失败(" + code + ")");
                        ToastUtil.show(activity, "获取商品信息失败(" + code + ")");
                        PayDialog.this.dismiss();
                    }
                } catch (JSONException e) {
                    // A missing key or a wrong type in the response also lands here, reports code
                    // 4 and closes the dialog.
                    CallbackManager.getInstance().onPayFailed(4, "JSON解析异常");
                    e.printStackTrace();
                    PayDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * 选择支付方式，积分支付需先确认
     */
    private void selectPayType(String payType) {
        // Paying with points first needs a TipsDialog confirmation; cancelling it sends nothing
        // and leaves this dialog open.
        if (JIFEN_TYPE.equals(payType)) {
            TipsDialog tipsDialog = new TipsDialog(getContext(), new TipsDialog.Callback() {
                @Override
                public void submit() {
                    submitPayment(JIFEN_TYPE);
                }

                @Override
                public void cancel() { }
            });
            tipsDialog.setMessage("积分支付提示", "即将使用 " + payPoints + " 积分进行支付，确认继续吗?");
            tipsDialog.show();
        } else {
            submitPayment(payType);
        }
    }

    /**
     * 提交支付信息，获取支付订单，跳转支付
     */
    private void submitPayment(String payType) {
        // The loading indicator is shown before the request, and each branch of both response
        // handlers hides it again.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", skuId);
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        params.put("payType", payType);
        params.put("cpOrder", cpOrderId);
        params.put("cText", extra);

        RequestHelper.requestSelectPayDitch(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                hideLoading();
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败");
                ToastUtil.show(activity, "支付异常，请联系客服");
                PayDialog.this.dismiss();
            }

            @Override
            public void onResponse(String response) {
                // WeChat and Alipay responses carry a pay URL for PayActivity; points orders are
                // paid on the server, so only the order number is read.
                if (payType.equals(WEPAY_TYPE) || payType.equals(ALIPAY_TYPE)) {
                    startPayActivity(response);
                } else {
                    handleOrderResponse(response);
                }
            }
        });
    }

    private void startPayActivity(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // On success, PayActivity receives the pay URL, order number and host as extras. Any
            // other code only shows the server message.
            if (1 == code) {
                JSONObject data = jsonObject.getJSONObject("data");
                String payUrl = data.getString("url");
                String orderNo = data.getString("orderNo");
                String host = data.getString("host");

                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("payUrl", payUrl);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("host", host);
                activity.startActivity(intent);
            } else {
                String msg = jsonObject.getString("msg");
                ToastUtil.show(activity, msg);
            }
            // The dialog closes whatever the code, so the payment result comes from PayActivity or
            // later callbacks.
            hideLoading();
            dismiss();
        } catch (JSONException e) {
            CallbackManager.getInstance().onPayFailed(4, "JSON解析异常");
            e.printStackTrace();
            hideLoading();
            dismiss();
        }
    }

    private void handleOrderResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (1 == code) {
                JSONObject data = jsonObject.getJSONObject("data");
                String orderNo = data.getString("orderNo");

                // 延迟1秒校验订单信息
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty order number skips the status query and only shows a toast.
                        if (!"".equals(orderNo)) {
                            queryOrder(orderNo);
                        } else {
                            ToastUtil.show(activity, "未查询到订单号");
                        }
                    }
                }, 1000L);

                hideLoading();
                dismiss();
            } else {
                // A rejected points order keeps the dialog open, so the user can pick another pay
                // type after the failure has been reported.
                String msg = jsonObject.getString("msg");
                CallbackManager.getInstance().onPayFailed(3, msg);
                hideLoading();
                ToastUtil.show(activity, msg);
            }
        } catch (JSONException e) {
            CallbackManager.getInstance().onPayFailed(4, "JSON解析异常");
            e.printStackTrace();
            hideLoading();
            dismiss();
            ToastUtil.show(activity, "支付下单异常，请联系客服");
        }
    }


    /**
     * 校验订单信息
     */
    private void queryOrder(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);

        RequestHelper.requestCheckOrder(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // This check runs after the dialog has closed, so results are only reported
                // through callbacks and toasts.
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败");
                ToastUtil.show(activity, "支付查询异常，请联系客服");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        //订单状态，1 表示支付成功
                        String status = data.getString("status");
                        // Only status "1" counts as paid; every other status, a non-1 code or a
                        // parse error is reported as a failure.
                        if ("1".equals(status)) {
                            CallbackManager.getInstance().onPaySuccess("支付成功");
                        } else {
                            CallbackManager.getInstance().onPayFailed(3, "支付失败");
                        }
                    } else {
                        CallbackManager.getInstance().onPayFailed(3, "支付失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().onPayFailed(4, "JSON解析异常");
                }
            }
        });
    }

    private void showLoading() {
        // Both branches start the indicator; the null check only makes sure it is created once.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.start();
        } else {
            loadingDialog.start();
        }
    }

    private void hideLoading() {
        // Hiding before any order has been submitted does nothing.
        if (null != loadingDialog) {
            loadingDialog.stop();
        }
    }
}
