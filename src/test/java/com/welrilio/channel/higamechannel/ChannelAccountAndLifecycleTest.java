/*
 * Tests how the channel API's account and lifecycle calls reach the SDK. It covers logout reaching
 * the game's account listener, the exit dialog's result codes, and onResume, permission results
 * and onDestroy passing through. It also checks the app-name lookup on both channel classes. The
 * login helper signs in through TapTap login and real-names a 30-year-old. The lifecycle test
 * needs that login and an emptied dialog queue before it starts dialogs and timers and checks that
 * onDestroy stops them.
 */
package com.welrilio.channel.higamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.ui.dialog.DialogQueueManager;
import com.dalverex.Jp.ui.dialog.InviteReviewDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.dialog.TipsDialog;
import com.dalverex.Jp.utils.ImageDownloader;
import com.dalverex.Jp.utils.ResUtil;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.zk.chameleon.channel.IAccountActionListener;
import com.zk.chameleon.channel.InfomationType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ChannelAccountAndLifecycleTest extends SdkTestSupport {

    @Test
    public void logoutReachesTheGamesAccountListener() {
        init();
        // A one-element array lets the lambda set a flag the test can read.
        boolean[] loggedOut = {false};
        login(() -> loggedOut[0] = true);
        channel.logout(activity, null);
        // The account listener is reached only after the main looper runs its posted work.
        ShadowLooper.idleMainLooper();
        assertTrue(loggedOut[0]);
        // Logging out clears the current uid to an empty string.
        assertEquals("", CurrentUserConfig.getInstance().getUid());
    }

    @Test
    public void exitReportsConfirmZeroAndCancelOne() {
        int[] code = {-1};
        channel.exit(activity, (c, data) -> code[0] = c);
        TipsDialog tips = waitForDialog(TipsDialog.class);
        assertEquals("退出游戏", text(tips, "tv_title"));
        click(tips, "tv_ok");
        // Confirming reports 0, closes the dialog and leaves the Activity running.
        assertEquals(0, code[0]);
        assertFalse(tips.isShowing());
        assertFalse(activity.isFinishing());

        channel.exit(activity, (c, data) -> code[0] = c);
        click(waitForDialog(TipsDialog.class), "tv_cancel");
        // Cancelling reports 1.
        assertEquals(1, code[0]);

        // A null callback is allowed; confirming then reports to no one.
        channel.exit(activity, null);
        click(waitForDialog(TipsDialog.class), "tv_ok");
    }

    @Test
    public void resumePermissionAndDestroyReachTheSdk() throws Exception {
        startServer(new JSONObject().put("weCom.isOpen", "0")); // its timer would start on a later answer
        init();
        login(null);
        DialogQueueManager.getInstance().onDestroy(); // other tests may leave the queue busy

        // onResume: a showing review invitation fetches its gift code once the player comes back
        InviteReviewDialog review = InviteReviewDialog.getInstance(activity);
        review.showDialog(true, "写评价领礼包", "http://127.0.0.1/review", new JSONArray(), false, 0);
        assertTrue(review.isShowing());
        // Pressing ok leaves for the review page, and onResume then fetches the gift code.
        click(review, "tv_ok");
        channel.onResume(activity);
        waitFor(() -> text(review, "tv_gift_code").equals("DALVEREX-GIFT-2024"));
        // Once the code is shown, the ok button turns into a copy button.
        assertEquals("一键复制礼包码", text(review, "tv_ok"));

        // onRequestPermissionsResult: the storage answer reaches ImageDownloader
        ImageDownloader.getInstance().downloadImage(activity, "");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowToast.reset();
        // Request code 7 is not the downloader's, so the answer shows no toast.
        channel.onRequestPermissionsResult(activity, 7, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A denial under code 11501 reaches the downloader and shows the "do not ask again" toast.
        channel.onRequestPermissionsResult(activity, 11501, storage, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不再提示"));
        channel.onRequestPermissionsResult(activity, 11501, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // A grant under the same code goes on to download the empty URL and ends in the
        // download-error toast.
        assertEquals("下载异常，建议您使用截图方式保存", ShadowToast.getTextOfLatestToast());

        // onDestroy: closes the queued dialogs and stops the enter-server timers
        Dialog queued = new Dialog(activity);
        DialogQueueManager.getInstance().addDialog(queued, "queued");
        // Reset to false so the wait below sees it turn true once the enter-server report starts
        // its timers.
        CurrentRoleConfig.getInstance().setVipCustomerShow(false);
        channel.logReport(activity, InfomationType.ENTER_GAME_SERVER, new JSONObject().put("role_id", "r1").put("server_id", "s1"));
        waitFor(() -> CurrentRoleConfig.getInstance().isVipCustomerShow()); // invite, sign-in, VIP timers started
        channel.onDestroy(activity);
        assertFalse(review.isShowing());
        // Advances main-looper time a second before checking the queued dialog and the scheduled
        // tasks.
        pass(1000);
        assertFalse(queued.isShowing());
        // A zero next-task time means nothing is left scheduled on the main looper, so the timers
        // are gone.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
        assertEquals(0, init()); // the game Activity created again in the same process
    }

    @Test
    public void appNameOnBothChannelClasses() {
        assertEquals("Dalverex", ZhangKunDalveRexChannelAPI.getAppName(activity));
        assertEquals("Dalverex", ZhangKunDalveRexAdChannelAPI.getAppName(activity));
        // A wrapper that reports an unknown package makes the lookup fail, and both classes then
        // return "".
        ContextWrapper unknown = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        assertEquals("", ZhangKunDalveRexChannelAPI.getAppName(unknown));
        assertEquals("", ZhangKunDalveRexAdChannelAPI.getAppName(unknown));
    }

    private void login(IAccountActionListener account) {
        TapTapLogin.setAccount(new TapTapAccount("tap-life", "player"));
        // The sentinel stays until the login callback sets the code to 0.
        int[] code = {-99};
        channel.login(activity, (c, data) -> code[0] = c, account);
        LoginDialog d = waitForDialog(LoginDialog.class);
        // Ticks the protocol box, then starts TapTap login.
        click(d, "iv_check_protocol");
        click(d, "iv_tap_login");
        // The real-name fields appear only after the login step, so the test waits for the ID-card
        // field.
        waitFor(() -> d.findViewById(ResUtil.getId(activity, "id", "et_id_card")) != null);
        type(d, "et_name", "张三");
        type(d, "et_id_card", idCardBornYearsAgo(30));
        click(d, "tv_ok");
        // Login is done once the callback reports 0.
        waitFor(() -> code[0] == 0);
    }
}
