/*
 * Drives the channel's login dialog page by page, as a player would, against the platform server
 * the tests start. It covers phone-code sign-up with the password and real-name steps, and
 * password login with its phone history popup. It also covers TapTap sign-in, password reset, the
 * minor limit, input checks, the protocol links and the open-server wait. openLogin resets code to
 * NONE and registers a callback that stores the result code and data. Each test then polls with
 * waitFor until code changes. Verification codes are read back from the server with lastCode, and
 * helpers find views by resource name through ResUtil.
 */
package com.welrilio.channel.higamechannel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.ui.dialog.LoadingDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.dialog.OpenServerDialog;
import com.dalverex.Jp.utils.ResUtil;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.zk.chameleon.channel.ChannelAPI;
import com.zk.chameleon.channel.JsonMaker;
import com.zk.chameleon.channel.ZKChannelUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class ChannelLoginTest extends SdkTestSupport {
    /**
     * Marks that the login callback has not fired yet; openLogin stores it before each login.
     */
    private static final int NONE = Integer.MIN_VALUE;
    /**
     * ID card of someone born 30 years ago, so the real-name check treats the player as an adult.
     */
    private static final String ADULT = idCardBornYearsAgo(30);
    /**
     * Last result code and data handed to the login callback that openLogin registers.
     */
    private int code;
    private JSONObject data;

    @Test
    public void newPhoneCodeLoginSetsPasswordVerifiesNameAndAnswersTheGame() throws Exception {
        assertEquals(0, init());
        // A phone number not used before, so codeLogin goes through sign-up: code, then set
        // password, then real name.
        LoginDialog d = codeLogin("13800000011", "pw000011", ADULT);
        waitFor(() -> code != NONE);
        assertEquals(0, code);
        assertFalse(d.isShowing());
        // loginExtra is a private field of ChannelAPI, so reflection is used to read what the
        // channel kept from the login.
        Field f = ChannelAPI.class.getDeclaredField("loginExtra");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") Map<String, String> extra = (Map<String, String>) f.get(channel);
        assertEquals(CurrentUserConfig.getInstance().getUid(), extra.get("sdkUid"));
        assertEquals(CurrentUserConfig.getInstance().getSign(), extra.get("sign"));
        // The game must get exactly the V2 login response built from that same sign.
        assertEquals(JsonMaker.makeLoginResponseV2(extra.get("sign")).toString(), data.toString());
    }

    @Test
    public void onLoginRspKeepsTheIdBetweenUnderscores() {
        // The text between the first and second underscore becomes the user id, and onLoginRsp
        // answers false.
        assertFalse(channel.onLoginRsp(new ZKChannelUserInfo("zk_123456_9")));
        assertEquals("123456", ZhangKunDalveRexChannelAPI.mUserId);
        // An empty id leaves the stored user id as it was.
        channel.onLoginRsp(new ZKChannelUserInfo(""));
        assertEquals("123456", ZhangKunDalveRexChannelAPI.mUserId);
    }

    @Test
    public void passwordLoginRemembersPasswordHistoryAndLoginType() {
        init();
        // Two accounts sign up in this order, so b is the most recent one.
        String a = "13800000021", b = "13800000022";
        codeLogin(a, "pwA00021", ADULT);
        waitFor(() -> code != NONE);
        codeLogin(b, "pwB00022", ADULT);
        waitFor(() -> code != NONE);

        LoginDialog d = openLogin();
        // The password page opens with the last used phone, b, filled in.
        click(d, "tv_go_pwd_login");
        assertEquals(b, text(d, "et_phone"));
        // The history arrow opens a popup with one row per remembered phone.
        click(d, "iv_show_record");
        PopupWindow popup = popup();
        assertEquals(2, list(popup).getChildCount());
        row(popup, a).performClick();
        assertFalse(popup.isShowing());
        assertEquals(a, text(d, "et_phone"));
        type(d, "et_pwd", "pwA00021");
        // Ticking remember-password makes the next opening fill in the password too, as checked
        // below.
        click(d, "iv_remember_pwd");
        click(d, "tv_ok");
        waitFor(() -> code == 0);

        // Password login was last: its page opens, password remembered.
        d = openLogin();
        assertEquals(a, text(d, "et_phone"));
        assertEquals("pwA00021", text(d, "et_pwd"));
        EditText pwd = view(d, "et_pwd");
        // The eye icon switches the field between plain text and a masked password.
        click(d, "iv_show_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(d, "iv_show_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(d, "iv_show_record");
        popup = popup();
        // Deleting the phone shown in the boxes clears both boxes, and the popup stays open while
        // rows remain.
        delete(popup, a);
        assertEquals("", text(d, "et_phone"));
        assertEquals("", text(d, "et_pwd"));
        assertTrue(popup.isShowing());
        // Removing the last row closes the popup and hides the history arrow.
        delete(popup, b);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, view(d, "iv_show_record").getVisibility());
    }

    @Test
    public void tapTapLoginCancelsWithoutAccountAndSignsInWithOne() {
        init();
        // With no TapTap account the TapTap login gives up: its loading dialog closes and the
        // login dialog stays.
        TapTapLogin.setAccount(null);
        LoginDialog d = openLogin();
        // The protocol box must be ticked before any login button acts.
        click(d, "iv_check_protocol");
        click(d, "iv_tap_login");
        assertTrue(latestDialog() instanceof LoadingDialog && !latestDialog().isShowing());
        assertTrue(d.isShowing());

        TapTapLogin.setAccount(new TapTapAccount("tap-open-31", "Tapper"));
        click(d, "iv_tap_login");
        // 110101 is not an 18-character ID, so the server answers with the name/ID error toast.
        realName(d, "110101");
        waitFor(() -> "姓名或身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        realName(d, ADULT);
        waitFor(() -> code == 0);
        assertFalse(d.isShowing());

        d = openLogin(); // from the password page, with the platform out of reach
        click(d, "tv_go_pwd_login");
        // With the server stopped, the TapTap request fails, the network toast shows and the
        // dialog stays open.
        server.stop();
        click(d, "iv_tap_login");
        waitFor(() -> "登录失败，请检查网络。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheOldOneRefused() {
        init();
        String phone = "13800000041";
        codeLogin(phone, "old00041", ADULT);
        waitFor(() -> code != NONE);
        LoginDialog d = openLogin();
        click(d, "tv_go_pwd_login");
        click(d, "tv_forget_pwd");
        // Keeps the code from sign-up, so that waiting for a different one proves a fresh code was
        // sent for the reset.
        String used = server.lastCode(phone);
        type(d, "et_phone", phone);
        click(d, "tv_get_code");
        waitFor(() -> !used.equals(server.lastCode(phone)));
        type(d, "et_code", server.lastCode(phone));
        type(d, "et_pwd", "new00041");
        click(d, "tv_ok");
        // After the reset the password page returns (the page with remember-password), and the
        // phone is kept.
        waitFor(() -> has(d, "iv_remember_pwd"));
        assertEquals(phone, text(d, "et_phone"));
        // The old password is refused once the new one is set.
        type(d, "et_pwd", "old00041");
        click(d, "tv_ok");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(d, "et_pwd", "new00041");
        click(d, "tv_ok");
        waitFor(() -> code == 0);
    }

    @Test
    public void minorIsHeldAtTheAgeLimitWithItsAntiAddictionDetail() {
        init();
        String phone = "13800000051";
        // Age 15 and a null password: the password step is skipped and the flow ends at the limit
        // page (tv_detail), not at login success.
        LoginDialog d = codeLogin(phone, null, idCardBornYearsAgo(15));
        waitFor(() -> has(d, "tv_detail"));
        // The detail page replaces the limit page. Back returns to the limit page, and a second
        // back returns to the code page (et_verify).
        click(d, "tv_detail");
        assertTrue(has(d, "tv_content") && !has(d, "tv_detail"));
        click(d, "tv_back");
        assertTrue(has(d, "tv_detail"));
        click(d, "tv_back");
        assertTrue(has(d, "et_verify"));

        // The next code login of the verified minor stops at the limit page too.
        click(d, "tv_get_code");
        // The get-code button is disabled while its countdown runs, which shows the code was
        // requested.
        waitFor(() -> !view(d, "tv_get_code").isEnabled());
        type(d, "et_verify", server.lastCode(phone));
        click(d, "tv_ok");
        waitFor(() -> has(d, "tv_detail"));
        // The callback never fired, so the minor is not logged in.
        assertEquals(NONE, code);
    }

    @Test
    public void loginPagesRefuseEmptyInputAndUncheckedProtocolAndOpenProtocols() {
        init();
        LoginDialog d = openLogin();
        // The checks run in order: empty phone first, then the protocol box, which this test never
        // ticks.
        click(d, "tv_get_code");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(d, "et_phone", "13800000061");
        click(d, "tv_get_code");
        assertEquals("请先阅读并勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        click(d, "tv_go_pwd_login");
        type(d, "et_phone", "13800000061");
        click(d, "tv_ok");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(d, "et_pwd", "pw000061");
        click(d, "tv_ok");
        assertEquals("请先阅读并勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        TextView protocol = view(d, "tv_protocol");
        Spanned s = (Spanned) protocol.getText();
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        // The protocol text must hold exactly two clickable spans: the user agreement first, then
        // the privacy policy.
        assertEquals(2, links.length);
        String[] titles = {"《用户协议》", "《隐私政策》"};
        String[] urls = {HttpConfig.UserProtocolUrl, HttpConfig.PrivacyPolicyUrl};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], s.subSequence(s.getSpanStart(links[i]), s.getSpanEnd(links[i])).toString());
            links[i].onClick(protocol);
            // Each link starts ProtocolActivity with the matching address in its url extra.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProtocolActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
        d.onBackPressed(); // the back key is no way out of the login
        assertTrue(d.isShowing());
        assertEquals(NONE, code);
    }

    @Test
    public void openServerDialogHoldsTheLoginUntilTheServerOpens() throws Exception {
        // The opening time is one hour from now, in seconds since the epoch; the server reports
        // openServer true while now is before that time.
        startServer(new JSONObject().put("openServer.openTime", System.currentTimeMillis() / 1000 + 3600));
        init();
        TapTapLogin.setAccount(new TapTapAccount("tap-open-71", "Waiter"));
        LoginDialog d = openLogin();
        click(d, "iv_check_protocol");
        click(d, "iv_tap_login");
        realName(d, ADULT);
        OpenServerDialog wait = waitForDialog(OpenServerDialog.class);
        assertFalse(d.isShowing());
        assertEquals("游戏将于开服时间开放，敬请期待", text(wait, "tv_content"));
        // Tapping OK while the server is still closed shows the not-open toast and keeps the
        // dialog.
        click(wait, "tv_ok");
        waitFor(() -> "游戏尚未开服".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wait.isShowing());
        assertEquals(NONE, code);
        // The server opens; OK again (taps within 2.5 s of the last are dropped) lets the login through.
        startServer(new JSONObject().put("openServer.openTime", 0));
        pass(3000);
        // Keeps tapping OK until the login callback fires, since any tap may be dropped or
        // answered.
        waitFor(() -> {
            if (code == NONE) view(wait, "tv_ok").performClick();
            return code != NONE;
        });
        assertEquals(0, code);
        assertFalse(wait.isShowing());
    }

    /**
     * Resets code to NONE before each login, so waitFor conditions see only this login's result;
     * returns the dialog once it shows.
     */
    private LoginDialog openLogin() {
        code = NONE;
        channel.login(activity, (c, d) -> {
            code = c;
            data = d;
        }, null);
        return waitForDialog(LoginDialog.class);
    }

    /** New phone: code page, set-password page (skipped for null pwd), real-name page. */
    private LoginDialog codeLogin(String phone, String pwd, String idCard) {
        LoginDialog d = openLogin();
        // Without the ticked box the get-code button only shows a toast.
        tickProtocol(d);
        type(d, "et_phone", phone);
        click(d, "tv_get_code");
        // The get-code button turns disabled once the code is requested, so lastCode on the next
        // line finds it.
        waitFor(() -> !view(d, "tv_get_code").isEnabled());
        type(d, "et_verify", server.lastCode(phone));
        click(d, "tv_ok");
        // tv_skip appears only on the set-password page.
        waitFor(() -> has(d, "tv_skip"));
        if (pwd != null) type(d, "et_pwd", pwd);
        click(d, pwd == null ? "tv_skip" : "tv_ok");
        realName(d, idCard);
        return d;
    }

    private void realName(LoginDialog d, String idCard) {
        // The real-name page is recognised by its ID card field.
        waitFor(() -> has(d, "et_id_card"));
        type(d, "et_name", "张三");
        type(d, "et_id_card", idCard);
        click(d, "tv_ok");
    }

    /**
     * Looks a view up by its resource name; true when the dialog's current page holds that view.
     */
    private static boolean has(Dialog d, String id) {
        return d.findViewById(ResUtil.getId(d.getContext(), "id", id)) != null;
    }

    /**
     * The popup window opened most recently in the app, which here is the phone history list.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static <T extends View> T find(View v, String id) {
        return v.findViewById(ResUtil.getId(v.getContext(), "id", id));
    }

    private static ViewGroup list(PopupWindow popup) {
        return find(popup.getContentView(), "ll_list");
    }

    /**
     * Returns the history row whose phone text matches, and fails the test when there is none.
     */
    private static View row(PopupWindow popup, String phone) {
        for (int i = 0; i < list(popup).getChildCount(); i++) {
            View row = list(popup).getChildAt(i);
            if (phone.contentEquals(((TextView) find(row, "tv_phone")).getText())) return row;
        }
        throw new AssertionError(phone);
    }

    /**
     * Deletes one remembered phone by clicking the delete icon in its row.
     */
    private static void delete(PopupWindow popup, String phone) {
        find(row(popup, phone), "iv_delete").performClick();
    }
}
