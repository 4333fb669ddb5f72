/*
 * Runs an H5 payment page in a WebView and reports the order's final state through
 * CallbackManager. onCreate loads payUrl with a Referer header taken from the host extra. The
 * WebViewClient keeps http(s) navigation in the page, with the same header, and sends any other
 * scheme to the system as an ACTION_VIEW intent, marking that a payment app was opened. The order
 * is checked when the activity resumes after such a jump, or when the back arrow or back key is
 * pressed. checkOrder posts the order number, maps the answer to a success or a numbered failure,
 * and finishes the activity.
 */
package com.dalverex.Jp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;
import com.dalverex.Jp.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * WeChat / Alipay H5 payment: loads payUrl with the host as Referer, hands the payment app links to
 * the system, and checks the order when the player comes back or leaves.
 */
public class PayActivity extends Activity {
    private static final String TAG = "PayActivity";
    private WebView webView;
    private String orderNo;
    /**
     * Sent with every load, the first page and each followed http(s) link, so the payment page
     * always sees the same Referer.
     */
    private HashMap<String, String> headers = new HashMap<>();
    /** Set once a payment app was opened, so coming back triggers the order check. */
    private boolean jumped = false;
    /**
     * Blocks a second check while one is in flight; it is never cleared, because both result paths
     * finish the activity.
     */
    private boolean checking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setActivityFullScreen(getWindow());
        setContentView(ResUtil.getLayoutId(this, "hg_activity_pay"));
        ImageView backIv = findViewById(ResUtil.getId(this, "id", "iv_back"));
        webView = findViewById(ResUtil.getId(this, "id", "wv_pay"));
        AnimationUtil.click(0.5f, backIv);
        backIv.setOnClickListener(v -> checkOrder());

        String payUrl = getIntent().getStringExtra("payUrl");
        orderNo = getIntent().getStringExtra("orderNo");
        String host = getIntent().getStringExtra("host");
        // A missing host still sends the header, with an empty value.
        headers.put("Referer", host == null ? "" : host);
        Logger.d(TAG, "payUrl: " + payUrl + ", orderNo: " + orderNo);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading by hand instead of returning false is what lets the Referer header ride
                // along on follow-up pages.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url, headers);
                    return true;
                }
                // weixin:// and alipays:// links open the payment apps.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    jumped = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(PayActivity.this, "未安装对应的支付应用");
                }
                return true;
            }
        });
        if (payUrl != null) {
            webView.loadUrl(payUrl, headers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from a payment app triggers the check; the first onResume after onCreate
        // passes because jumped is still false.
        if (jumped) {
            checkOrder();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called: the activity closes from checkOrder once the order state is known,
        // so leaving by back also reports a result.
        checkOrder();
    }

    /**
     * Reports the order state through CallbackManager (same rules as PayDialog), then finishes.
     */
    private void checkOrder() {
        if (checking) {
            return;
        }
        checking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        RequestHelper.requestCheckOrder(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败");
                ToastUtil.show(PayActivity.this, "支付查询异常，请联系客服");
                finish();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    //订单状态，1 表示支付成功
                    if (1 == code && "1".equals(jsonObject.getJSONObject("data").getString("status"))) {
                        CallbackManager.getInstance().onPaySuccess("支付成功");
                    } else {
                        CallbackManager.getInstance().onPayFailed(3, "支付失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().onPayFailed(4, "JSON解析异常");
                }
                // Finishes after every parsed or unparsable answer, so the player leaves the page
                // whatever the outcome.
                finish();
            }
        });
    }
}
