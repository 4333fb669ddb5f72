/*
 * Checks the pay dialog and both ways to pay, web and points, after a TapTap login against the
 * platform the tests run. Each pay call gets a fresh PayListener from recorder, which resets
 * result and then sets it to "ok" or "code:msg"; the tests poll result with waitFor. Web payment
 * runs PayActivity from the intent the dialog starts, and the order is marked paid through
 * server.markPaid.
 */
package com.welrilio.channel.higamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.listener.PayListener;
import com.dalverex.Jp.ui.activity.PayActivity;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.dialog.PayDialog;
import com.dalverex.Jp.ui.dialog.TipsDialog;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class ChannelPayTest extends SdkTestSupport {

    /**
     * Written in the pay callbacks and read in waitFor conditions.
     */
    private volatile String result;

    @Test
    public void channelBuyShowsTheProductInPayDialog() {
        init();
        login();
        channel.buy(activity, "30", 1, "钻石", "gem_300", "cp-1", 1, "", "", "r1", "role", 0, "0", "", "s1", "", "pack-1", null);
        PayDialog d = waitForDialog(PayDialog.class);
        waitFor(() -> text(d, "tv_sku_name").equals("300 钻石"));
        // A list price of 30.00 at 8.0 折 (80%) gives 24.00 to pay and a 6.00 discount. Paying with
        // points needs 240 against the player's 100.
        assertEquals("30.00", text(d, "tv_sku_price"));
        assertEquals("24.00", text(d, "tv_real_cost"));
        assertEquals(View.VISIBLE, view(d, "rl_discount").getVisibility());
        assertEquals("8.0 折", text(d, "tv_discount"));
        assertEquals("6.00", text(d, "tv_discount_price"));
        assertEquals(View.VISIBLE, view(d, "ll_jifen_pay").getVisibility());
        assertEquals("100", text(d, "tv_jifen_num"));
        assertEquals("240", text(d, "tv_jifen_cost"));
    }

    @Test
    public void rowsWithoutDiscountOrPointsStayHiddenAndBackCancels() throws Exception {
        startServer(new JSONObject().put("init.switchStatus", "0"));
        init();
        login();
        DalverexSDK.getInstance().pay(activity, "gem_60", "cp-2", "x", recorder());
        PayDialog d = waitForDialog(PayDialog.class);
        waitFor(() -> text(d, "tv_sku_name").equals("60 钻石"));
        // With switchStatus 0 and gem_60, all four discount and points rows stay gone.
        for (String row : new String[]{"rl_discount", "rl_jifen", "rl_jifen_cost", "ll_jifen_pay"}) {
            assertEquals(row, View.GONE, view(d, row).getVisibility());
        }
        d.onBackPressed(); // only the back icon cancels
        assertTrue(d.isShowing());
        assertNull(result);
        click(d, "iv_back");
        // Cancelling reports code 1 with the cancel message.
        assertEquals("1:取消支付", result);
        assertFalse(d.isShowing());
    }

    @Test
    public void webPaySucceedsOnlyForAPaidOrder() {
        init();
        login();
        ActivityController<PayActivity> wechat = payActivity("ll_wepay");
        Intent intent = wechat.getIntent();
        WebView web = wechat.get().findViewById(com.dalverex.Jp.utils.ResUtil.getId(activity, "id", "wv_pay"));
        ShadowWebView shadowWeb = shadowOf(web);
        // The web view loads the order's pay URL and sends the host as Referer.
        assertEquals(intent.getStringExtra("payUrl"), shadowWeb.getLastLoadedUrl());
        assertEquals(intent.getStringExtra("host"), shadowWeb.getLastAdditionalHttpHeaders().get("Referer"));
        wechat.pause().resume(); // no payment app opened yet: no order check
        server.markPaid(intent.getStringExtra("orderNo"));
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(wechat.get()).getNextStartedActivity().getDataString());
        // Resuming after the payment app finds the order paid, reports success and finishes the
        // activity.
        wechat.pause().resume();
        waitFor(() -> result != null);
        assertEquals("ok", result);
        assertTrue(wechat.get().isFinishing());

        ActivityController<PayActivity> alipay = payActivity("ll_alipay");
        // Leaving the Alipay page with back reports code 3, pay failed.
        alipay.get().onBackPressed();
        waitFor(() -> result != null);
        assertEquals("3:支付失败", result);
        assertTrue(alipay.get().isFinishing());
    }

    @Test
    public void pointsPayNeedsConfirmationAndAPaidOrderAndEnoughPoints() {
        init();
        login();
        PayDialog d = pointsDialog("gem_60", "60");
        // Points pay asks for confirmation first, and the tips message names the 60 points.
        TipsDialog tips = waitForDialog(TipsDialog.class);
        assertTrue(text(tips, "tv_message").contains("60"));
        click(tips, "tv_cancel");
        assertTrue(d.isShowing());
        click(d, "ll_jifen_pay");
        // Confirming creates the order and closes the dialog, with no result yet.
        click(waitForDialog(TipsDialog.class), "tv_ok");
        waitFor(() -> !d.isShowing());
        assertNull(result);
        // After a second the order check finds the points order unpaid, since nothing marks it
        // paid, and reports failure.
        pass(1000);
        waitFor(() -> result != null);
        assertEquals("3:支付失败", result);

        // gem_300 costs 240 points against the 100 the player holds, so the server refuses and the
        // dialog stays open.
        PayDialog poor = pointsDialog("gem_300", "240");
        click(waitForDialog(TipsDialog.class), "tv_ok");
        waitFor(() -> result != null);
        assertEquals("3:积分不足", result);
        assertTrue(poor.isShowing());
    }

    /**
     * Opens the pay dialog for a sku, waits until its points cost shows, then taps points pay.
     */
    private PayDialog pointsDialog(String sku, String points) {
        DalverexSDK.getInstance().pay(activity, sku, "cp-" + sku, "x", recorder());
        PayDialog d = waitForDialog(PayDialog.class);
        waitFor(() -> text(d, "tv_jifen_cost").equals(points));
        click(d, "ll_jifen_pay");
        return d;
    }

    /**
     * Robolectric only records the intent the pay dialog starts, so the PayActivity is built here
     * from that intent.
     */
    private ActivityController<PayActivity> payActivity(String button) {
        DalverexSDK.getInstance().pay(activity, "gem_60", "cp-web", "x", recorder());
        PayDialog d = waitForDialog(PayDialog.class);
        click(d, button);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(d.isShowing());
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    /**
     * Clears result, so each waitFor sees only this payment's outcome.
     */
    private PayListener recorder() {
        result = null;
        return new PayListener() {
            @Override
            public void onSuccess(String msg) {
                result = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                result = code + ":" + msg;
            }
        };
    }

    /** TapTap sign-in with real-name entry, the shortest path to a logged-in player. */
    private void login() {
        TapTapLogin.setAccount(new TapTapAccount("tap-pay", "payer"));
        // -99 marks that the login callback has not fired yet.
        int[] code = {-99};
        channel.login(activity, (c, data) -> code[0] = c, null);
        LoginDialog d = waitForDialog(LoginDialog.class);
        click(d, "iv_check_protocol");
        click(d, "iv_tap_login");
        // A new TapTap account must pass real-name entry before login completes.
        waitFor(() -> d.findViewById(com.dalverex.Jp.utils.ResUtil.getId(activity, "id", "et_id_card")) != null);
        type(d, "et_name", "张三");
        type(d, "et_id_card", idCardBornYearsAgo(30));
        click(d, "tv_ok");
        waitFor(() -> code[0] == 0);
    }
}
