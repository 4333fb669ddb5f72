/*
 * Drives the floating menu end to end against the platform server. It logs in a new adult account
 * with an SMS code and real-name entry, reports entering a server, then opens the menu from the
 * float icon. From there it walks its pages: masked user info, gifts, support, points, settings
 * with phone rebinding and password set and change, and the VIP dialog, before switching account.
 * A second user then logs in through TapTap on a recreated Activity with different starting
 * points, checks that the menu belongs to the new Activity, and hides the float. loggedOut counts
 * the logout callbacks handed to channel.login.
 */
package com.dalverex.Jp.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.helper.GameHelper;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.zk.chameleon.channel.InfomationType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

public class FloatWindowTest extends SdkTestSupport {

    private final AtomicInteger loggedOut = new AtomicInteger();

    @After
    public void endGame() {
        GameHelper.getInstance().reset(); // the timers outlive this test's Activity
        DialogQueueManager.getInstance().onDestroy();
    }

    private boolean has(Dialog d, String id) {
        return d.findViewById(ResUtil.getId(activity, "id", id)) != null;
    }

    private void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Channel login through the code view (tap: the TapTap button instead); a new adult account. */
    private void login(String phone, boolean tap, boolean firstLogin) {
        // -9 marks that no answer has come yet; the final wait ends only when the game receives
        // code 0.
        AtomicInteger code = new AtomicInteger(-9);
        channel.login(activity, (c, d) -> code.set(c), loggedOut::incrementAndGet);
        LoginDialog login = waitForDialog(LoginDialog.class);
        // Only the first login ticks the box; later logins in this test find it already ticked.
        if (firstLogin) click(login, "iv_check_protocol");
        if (tap) {
            click(login, "iv_tap_login");
        } else {
            type(login, "et_phone", phone);
            click(login, "tv_get_code");
            // The server's code for this phone is read only once it exists, then typed in as a
            // user would.
            waitFor(() -> server.lastCode(phone) != null);
            type(login, "et_verify", server.lastCode(phone));
            click(login, "tv_ok");
            // Waits for the next step to show its skip button before pressing it.
            waitFor(() -> has(login, "tv_skip"));
            click(login, "tv_skip");
        }
        waitFor(() -> has(login, "et_id_card"));
        type(login, "et_name", "张三丰");
        // The birth date is 30 years and one day ago, so the account counts as adult.
        type(login, "et_id_card", idCardBornYearsAgo(30));
        click(login, "tv_ok");
        waitFor(() -> code.get() == 0);
    }

    private static String firstRow(Dialog w) {
        LinearLayout rows = view(w, "ll_content");
        // Gives the first row's text only once the list holds exactly four rows; before that it
        // gives "", so waitFor keeps polling until the page has loaded.
        return rows.getChildCount() == 4 ? ((TextView) rows.getChildAt(0)).getText().toString() : "";
    }

    private View icon() {
        return activity.findViewById(ResUtil.getId(activity, "id", "tv_float_icon"));
    }

    private FloatWindow open() {
        assertTrue(icon().isShown());
        icon().performClick();
        return waitForDialog(FloatWindow.class);
    }

    private void tips(boolean ok) {
        click(latestDialog(), ok ? "tv_ok" : "tv_cancel");
    }

    @Test
    public void floatingMenuAfterLogin() throws Exception {
        assertEquals(0, init());
        login("13800110001", false, true);
        channel.logReport(activity, InfomationType.ENTER_GAME_SERVER, new JSONObject().put("role_id", "r1"));
        // The menu is opened only after the role report's result has set the VIP flag.
        waitFor(() -> CurrentRoleConfig.getInstance().isVipCustomerShow());
        FloatWindow w = open();
        // Phone names keep the first 3 and last 4 digits, so 13800110001 shows as 138****0001.
        assertEquals("138****0001", text(w, "tv_name"));
        assertEquals("实名状态：已实名", text(w, "tv_real_name"));

        click(w, "ll_zone");
        toast("功能开发中");
        click(w, "ll_fuli");
        waitFor(() -> firstRow(w).equals("新手礼包"));
        click(w, "tv_back");
        click(w, "ll_customer");
        waitFor(() -> firstRow(w).equals("在线客服"));
        click(w, "tv_back");
        click(w, "ll_money");
        waitFor(() -> text(w, "tv_jifen").equals("100"));
        click(w, "iv_back");

        click(w, "ll_setting");
        waitFor(() -> text(w, "tv_phone_tag").equals("换绑手机"));
        assertEquals("138****0001", text(w, "tv_phone_num"));
        // The name keeps its first character, and the 18-digit ID keeps its first 3 and last 4
        // digits with 11 stars between.
        assertEquals("张** 110***********1234", text(w, "tv_real_name_info"));
        click(w, "rl_user_protocol");
        assertTrue(shadowOf(w.getActivity()).getNextStartedActivity().getStringExtra("url").endsWith("/protocol/user"));

        click(w, "rl_bind_phone"); // change phone: the bound one is verified first
        assertEquals("138****0001", text(w, "tv_phone"));
        click(w, "tv_get_code");
        toast("验证码已发送"); // its answer is in, so no later toast overtakes the next one
        type(w, "et_code", "00000");
        click(w, "tv_ok");
        toast("请输入验证码"); // five digits are no code
        type(w, "et_code", server.lastCode("13800110001"));
        click(w, "tv_ok");
        waitFor(() -> has(w, "et_phone"));
        type(w, "et_phone", "13800110002");
        click(w, "tv_get_code");
        toast("验证码已发送");
        type(w, "et_code", server.lastCode("13800110002"));
        click(w, "tv_ok");
        toast("绑定手机成功");

        click(w, "rl_change_pwd");
        // With no password set yet, the page offers to set one, so only a new password is typed.
        assertEquals("设置密码", text(w, "tv_title"));
        type(w, "et_new_pwd", "pw1");
        click(w, "tv_ok");
        toast("密码设置成功");
        click(w, "iv_back");
        click(w, "iv_back");
        // The second back press, from the settings list, closes the menu itself.
        assertFalse(w.isShowing());

        open();
        click(w, "ll_setting"); // built again after the close
        // The tag now reads change password because one was set, and the phone shows the new
        // binding.
        waitFor(() -> text(w, "tv_pwd_tag").equals("修改密码"));
        assertEquals("138****0002", text(w, "tv_phone_num"));
        click(w, "rl_change_pwd");
        type(w, "et_old_pwd", "bad");
        type(w, "et_new_pwd", "pw2");
        click(w, "tv_ok");
        toast("原密码错误");
        type(w, "et_old_pwd", "pw1");
        click(w, "tv_ok");
        toast("密码设置成功");
        click(w, "iv_back");

        click(w, "ll_vip");
        Dialog vip = waitForDialog(VIPCustomerDialog.class);
        assertFalse(w.isShowing());
        click(vip, "iv_close");

        open();
        click(w, "ll_change_account");
        // Cancelling the prompt keeps the menu open and the user logged in; confirming logs out
        // once and removes both the menu and the icon.
        tips(false);
        assertTrue(w.isShowing());
        click(w, "ll_change_account");
        tips(true);
        assertEquals(1, loggedOut.get());
        assertFalse(w.isShowing() || icon().isShown());

        startServer(new JSONObject().put("initialPoints", 50)); // the next user starts with other points
        // A new Activity, so the next menu has to attach to it rather than to the destroyed one,
        // as assertSame checks.
        activity = Robolectric.buildActivity(Activity.class).setup().get(); // the game's Activity recreated
        // The account the TapTap button logs in with.
        TapTapLogin.setAccount(new TapTapAccount("open-float", "TapPlayer1234567"));
        // firstLogin is false, so the protocol box is left as the first login set it.
        login(null, true, false);
        FloatWindow w2 = open();
        assertSame(activity, w2.getActivity());
        assertEquals("TapPlayer1234567", text(w2, "tv_name")); // the new user's page; only phone names are masked
        click(w2, "ll_money");
        waitFor(() -> text(w2, "tv_jifen").equals("50"));
        w2.onBackPressed(); // the back key closes the menu
        assertFalse(w2.isShowing());
        open();
        click(w2, "ll_hide_float");
        tips(true);
        assertFalse(w2.isShowing() || icon().isShown());
    }
}
