package com.welrilio.channel.higamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.SystemClock;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.ui.dialog.BannedDialog;
import com.dalverex.Jp.ui.dialog.DailySignInDialog;
import com.dalverex.Jp.ui.dialog.DialogQueueManager;
import com.dalverex.Jp.ui.dialog.InviteReviewDialog;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.dialog.VIPCustomerDialog;
import com.dalverex.Jp.ui.dialog.WeComDialog;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.helper.GameHelper;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.zk.chameleon.channel.InfomationType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

public class ChannelGameReportTest extends SdkTestSupport {

    @After
    public void endGame() {
        GameHelper.getInstance().reset(); // the timers and the queue outlive this test's Activity
        DialogQueueManager.getInstance().onDestroy();
    }

    /** TapTap login of a new account, real-named at {@code age}; returns the login dialog. */
    private LoginDialog tapLogin(int age) {
        assertEquals(0, init());
        TapTapLogin.setAccount(new TapTapAccount("open-" + age, "tapper"));
        AtomicInteger code = new AtomicInteger(-9);
        channel.login(activity, (c, d) -> code.set(c), () -> { });
        LoginDialog login = waitForDialog(LoginDialog.class);
        tickProtocol(login);
        click(login, "iv_tap_login");
        waitFor(() -> login.findViewById(ResUtil.getId(activity, "id", "et_id_card")) != null);
        type(login, "et_name", "张三");
        type(login, "et_id_card", idCardBornYearsAgo(age));
        click(login, "tv_ok");
        waitFor(() -> age < 18 ? login.findViewById(ResUtil.getId(activity, "id", "tv_detail")) != null : code.get() == 0);
        return login;
    }

    private void report(InfomationType type) throws Exception {
        channel.logReport(activity, type, new JSONObject().put("role_id", "r1").put("server_id", "s1").put("role_name", "Hero"));
    }

    /** Lets main-looper time run a second at a time until {@code seconds} have passed. */
    private static void run(long seconds) {
        long end = SystemClock.uptimeMillis() + seconds * 1000;
        waitFor(() -> {
            pass(1000);
            return SystemClock.uptimeMillis() >= end;
        });
    }

    @Test
    public void enterServerPopsInviteSignInVipAndWeComOneAfterAnother() throws Exception {
        startServer(new JSONObject().put("inviteReview.validIntTime", 0)); // its wait runs on the wall clock
        CurrentRoleConfig.getInstance().setHasVipCustomerDialogShowed(false); // an earlier session's manual open
        tapLogin(30);
        report(InfomationType.ROLE_CREATE);
        report(InfomationType.ENTER_GAME_SERVER);
        waitFor(() -> {
            pass(1000);
            return latestDialog() instanceof InviteReviewDialog;
        });
        InviteReviewDialog invite = (InviteReviewDialog) latestDialog();
        assertEquals("为游戏写一条评价，回到游戏即可领取礼包码", text(invite, "tv_content"));

        click(invite, "tv_ok"); // to the review page; coming back earns the gift code
        channel.onResume(activity);
        waitFor(() -> text(invite, "tv_gift_code").equals("DALVEREX-GIFT-2024"));
        click(invite, "tv_ok");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("DALVEREX-GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        run(200); // sign-in (60 s), VIP (120 s) and WeCom (180 s) wait in the queue behind the invite
        assertSame(invite, latestDialog());
        click(invite, "iv_back");
        Dialog signIn = waitForDialog(DailySignInDialog.class);
        shadowOf(activity.getApplication()).checkActivities(true); // no app here opens its link
        click(signIn, "tv_ok");
        assertEquals("跳转失败，请联系客服", ShadowToast.getTextOfLatestToast());
        signIn.onBackPressed(); // closes it, and the queue goes on
        Dialog vip = waitForDialog(VIPCustomerDialog.class);
        click(vip, "iv_close");
        Dialog weCom = waitForDialog(WeComDialog.class);
        assertEquals("添加企业微信客服，领取专属福利", text(weCom, "tv_des"));
        click(weCom, "iv_back");
    }

    @Test
    public void switchedOffPopupsStayAway() throws Exception {
        // VIP off by its status, then by an empty delay like the others
        for (JSONObject vip : new JSONObject[]{new JSONObject().put("status", 0).put("delayTime", "5"),
                new JSONObject().put("status", 1).put("delayTime", "")}) {
            startServer(new JSONObject().put("enterServer", new JSONObject().put("delayTime", "")
                    .put("dailySignInDelayTime", "").put("inviteVip", vip))
                    .put("weCom.isOpen", "0"));
            tapLogin(30);
            Dialog last = latestDialog();
            report(InfomationType.ENTER_LOGIN_SERVER);
            run(300);
            assertSame(last, latestDialog());
        }
    }

    @Test
    public void gameTimeAnswersShowLimitForMinorsAndExpiredLogin() throws Exception {
        startServer(new JSONObject().put("minorMinutes", 0));
        tapLogin(12); // a minor is stopped at the age limit; the server has counted the session
        GameHelper.getInstance().updateGameTime(activity);
        Dialog limit = waitForDialog(LimitAgeDialog.class);
        limit.onBackPressed(); // only its exit button ends it
        assertTrue(limit.isShowing());

        startServer(null); // the platform no longer knows the session
        GameHelper.getInstance().updateGameTime(activity);
        assertEquals("登录已失效，请重新登录", text(waitForDialog(BannedDialog.class), "tv_content"));
    }

    @Test
    public void bannedAccountSeesTheServersMessage() throws Exception {
        tapLogin(30);
        report(InfomationType.ENTER_GAME_SERVER);
        server.ban(CurrentUserConfig.getInstance().getUid(), "账号已封禁");
        GameHelper.getInstance().updateGameTime(activity);
        assertEquals("账号已封禁", text(waitForDialog(BannedDialog.class), "tv_content"));
    }
}
