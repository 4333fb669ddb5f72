/*
 * Reports a game role to the backend when it enters a server. It then uses the delays in the reply
 * to schedule follow-up prompts: a review invitation, a daily sign-in, a WeCom contact prompt and
 * a VIP customer-service prompt. Each prompt fetches its own config when its countdown ends and
 * shows a dialog only if that config allows it. One lazily created instance keeps one countdown
 * per prompt, so starting a prompt again cancels the earlier one of the same kind. It also runs a
 * repeating play-time upload. reset() cancels every countdown and the upload loop and drops the
 * pending WeCom request.
 */
package com.dalverex.Jp.utils.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.BannedDialog;
import com.dalverex.Jp.ui.dialog.DailySignInDialog;
import com.dalverex.Jp.ui.dialog.InviteReviewDialog;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.ui.dialog.VIPCustomerDialog;
import com.dalverex.Jp.ui.dialog.WeComDialog;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.RandomUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the session timers; all state lives in instance fields of the singleton
 * below.
 */
public class GameHelper {


    /**
     * The singleton outlives any one Activity while its countdowns and callbacks capture the
     * Activity they were started with; reset() cancels those timers.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile GameHelper instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static GameHelper getInstance() {
        if (instance == null) {
            synchronized (GameHelper.class) {
                if (instance == null) {
                    instance = new GameHelper();
                }
            }
        }
        return instance;
    }

    private GameHelper() {
    }

    /**
     * Play-time upload loop; updateGameTime replaces both fields on every call and reset() clears
     * them.
     */
    private TimerTask timerTask;
    private Timer timer;

    /**
     * One countdown per prompt kind; each start method cancels the existing one before assigning,
     * so at most one of each kind is pending.
     */
    private CountDownTimer inviteReviewTimer;
    private CountDownTimer dailySignInTimer;
    private CountDownTimer weComTimer;
    private CountDownTimer vipCustomerTimer;
    // The WeCom config request still awaited; reset() or a later entry replaces it.
    private BaseRequest.Callback weComRequest;

    /**
     * 进服调用接口
     */
    public void enterServer(Activity activity, String serverId, String serverName, String roleId,
                            String nickName, String level, String vip) {
        // Role fields come from the caller; uid, MAC and tracking device id are added from the
        // current config at call time.
        HashMap<String, String> map = new HashMap<>();
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("roleId", roleId);
        map.put("nickName", nickName);
        map.put("level", level);
        map.put("vip", vip);
        map.put("uid", CurrentUserConfig.getInstance().getUid());// 用户ID
        map.put("mac", SdkConfig.getInstance().getMacAddress());
        map.put("deviceid", SdkConfig.getInstance().getTrackingDeviceId());
        // On code "1" this reads the delays and starts the prompts; any other code only logs, and
        // no timer is started.
        BaseRequest.Callback callback = new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                Logger.e("进服调用失败: net error");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {
                        Logger.i("进服调用成功");
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getString throws if either key is missing, and the catch below then
                        // skips every timer, including WeCom and VIP.
                        String delayTime = data.getString("delayTime");
                        String dailySignInDelayTime = data.getString("dailySignInDelayTime");
                        // An empty string means no review invitation; otherwise the value is whole
                        // seconds, so "30" starts a 30-second countdown.
                        if (!"".equals(delayTime)) {
                            startInviteReviewTimer(activity, Long.parseLong(delayTime));
                        }
                        if (!"".equals(dailySignInDelayTime)) {
                            startDailySignInTimer(activity, Long.parseLong(dailySignInDelayTime));
                        }
                        // The WeCom config is requested on every successful entry, whatever the
                        // two delays were.
                        startWeComTimer(activity);

                        // inviteVip is optional; when present, the show flag is stored as true
                        // only for status 1, and a missing status reads as -1, so the flag becomes
                        // false.
                        if (data.has("inviteVip")) {
                            JSONObject inviteVip = data.getJSONObject("inviteVip");
                            int vipCustomerServiceStatus = inviteVip.optInt("status", -1);
                            CurrentRoleConfig.getInstance().setVipCustomerShow(vipCustomerServiceStatus == 1);
                            // A missing or empty delayTime reads as 0. That leaves the flag set but
                            // starts no timer, because the delay must be above zero.
                            long vipCustomerServiceDelayTimeValue = inviteVip.optLong("delayTime", 0);
                            if (vipCustomerServiceStatus == 1 && vipCustomerServiceDelayTimeValue > 0) {
                                startVipCustomerTimer(activity, vipCustomerServiceDelayTimeValue);
                            }
                        }
                    } else {
                        Logger.e("进服调用失败 code = " + code);
                    }
                } catch (JSONException e) {
                    Logger.e("GameHelper", "进服调用失败: json parse error", e);
                }
            }
        };
        // Uses the same select-role request as updateRoleInfo; only this callback schedules
        // prompts.
        RequestHelper.requestSelectRole(map, callback);
    }

    /**
     * 取消所有定时器
     */
    public void reset() {
        // Each field is cancelled and then nulled, so calling reset() twice, or before anything
        // started, does nothing extra.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (inviteReviewTimer != null) {
            inviteReviewTimer.cancel();
            inviteReviewTimer = null;
        }
        if (dailySignInTimer != null) {
            dailySignInTimer.cancel();
            dailySignInTimer = null;
        }
        if (weComTimer != null) {
            weComTimer.cancel();
            weComTimer = null;
        }
        if (vipCustomerTimer != null) {
            vipCustomerTimer.cancel();
            vipCustomerTimer = null;
        }
        // Clearing the pending callback makes an in-flight WeCom response fail the identity check
        // in startWeComTimer, so it cannot start a new countdown after reset.
        weComRequest = null;
    }

    /**
     * 上传游戏时间
     */
    public void updateGameTime(final Activity activity) {
        // Cancels the previous loop first, so repeated calls never leave two upload loops running.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // One 16-character key is drawn per call and sent with every upload of this loop; a new
        // call draws a new key.
        final String randKey = RandomUtil.getNumLargeSmallLetter(16);
        // java.util.Timer runs its task on its own background thread, not the UI thread.
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // A fresh map and callback are built on every tick, so ticks share nothing but the
                // key.
                HashMap<String, String> map = new HashMap<>();
                map.put("randKey", randKey);
                BaseRequest.Callback callback = new BaseRequest.Callback() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // msg is required even on success; if it is missing, the JSON
                            // exception skips the UI step entirely.
                            String msg = object.getString("msg");
                            // Dialogs and toasts must be created on the UI thread, so the result
                            // handling is posted there from the network callback.
                            activity.runOnUiThread (() -> {
                                            if (code == 1) {
                                                Logger.i("updateGameTime >>> 上传游戏时间成功");
                                            } else {
                                                // 1010 shows the age-limit dialog, 1011 the banned
                                                // dialog with the server's message, 1012 the banned
                                                // dialog with a fixed expired-login text; any other
                                                // non-1 code becomes a toast of msg.
                                                switch (code) {
                                                    case 1010:
                                                        Logger.w("updateGameTime >>> code 1010 未成年人达到限定游戏时间");
                                                        LimitAgeDialog limitAgeDialog = new LimitAgeDialog(activity);
                                                        limitAgeDialog.show();
                                                        break;
                                                    case 1011:
                                                        Logger.w("updateGameTime >>> code 1011 " + msg);
                                                        BannedDialog bannedDialog = new BannedDialog(activity, msg);
                                                        bannedDialog.show();
                                                        break;
                                                    case 1012:
                                                        Logger.w("updateGameTime >>> code 1012 登录已失效，请重新登录");
                                                        BannedDialog expiredDialog = new BannedDialog(activity, "登录已失效，请重新登录");
                                                        expiredDialog.show();
                                                        break;
                                                    default:
                                                        ToastUtil.show(activity, msg);
                                                        break;
                                                }
                                            }
                                        });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                };
                // The upload repeats on schedule whether or not earlier responses have arrived.
                RequestHelper.requestUpdateGameTime(map, callback);
            }
        };
        // Delay 0 uploads at once, then fixed-delay repeats every 60000 ms (one minute) until
        // reset() or the next updateGameTime call.
        timer.schedule(timerTask, 0, 60000);
    }

    /**
     * 角色信息更新调用接口
     */
    public void updateRoleInfo(String serverId, String serverName, String roleId, String nickName, String level, String vip) {

        // Same payload and endpoint as enterServer, but the reply is only logged and no prompt is
        // scheduled.
        HashMap<String, String> map = new HashMap<>();
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("roleId", roleId);
        map.put("nickName", nickName);
        map.put("level", level);
        map.put("vip", vip);
        map.put("uid", CurrentUserConfig.getInstance().getUid());// 用户ID
        map.put("mac", SdkConfig.getInstance().getMacAddress());
        map.put("deviceid", SdkConfig.getInstance().getTrackingDeviceId());

        BaseRequest.Callback callback = new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                Logger.e("角色信息更新失败: net error");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {
                        Logger.i("角色信息更新成功");
                    } else {
                        Logger.e("角色信息更新失败: code = " + code);
                    }
                } catch (JSONException e) {
                    Logger.e("角色信息更新失败: json error");
                    e.printStackTrace();
                }
            }
        };
        RequestHelper.requestSelectRole(map, callback);
    }


    /**
     * 邀评
     */
    private void startInviteReviewTimer(Activity activity, long seconds) {
        // Cancel before replacing, so a second server entry restarts the countdown instead of
        // adding a second one.
        if (inviteReviewTimer != null) {
            inviteReviewTimer.cancel();
            inviteReviewTimer = null;
        }
        // Seconds become milliseconds, so 30 gives 30000 ms; the 1000 ms tick does nothing, and
        // only onFinish matters.
        inviteReviewTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                HashMap<String, String> map = new HashMap<>();
                // The ids are read from CurrentRoleConfig when the countdown ends, not taken from
                // the enterServer arguments.
                map.put("serverId", CurrentRoleConfig.getInstance().getServerId());
                map.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
                BaseRequest.Callback callback = new BaseRequest.Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            if ("1".equals(code)) {
                                JSONObject data = object.getJSONObject("data");
                                String isOpen = data.getString("isOpen");
                                // Nothing is shown unless the feature is open ("1"); a missing
                                // field throws and is swallowed by the catch.
                                if ("1".equals(isOpen)) {
                                    boolean status = data.getString("awardStatus").equals("1");
                                    String des = data.getString("des");
                                    String url = data.getString("otherUrl");
                                    JSONArray images = data.getJSONArray("images");
                                    boolean useTapRedirect = data.getString("useTapRedirect").equals("1");
                                    // validIntTime is optional and reads as 0 when absent; it is
                                    // passed on in milliseconds, so 10 becomes 10000.
                                    long validIntTime = data.optLong("validIntTime");
                                    // The dialog needs a description, a URL and at least one
                                    // image; if any is missing, the response is dropped silently.
                                    if (!"".equals(des) && !"".equals(url) && images.length() != 0) {
                                        InviteReviewDialog inviteReviewDialog = InviteReviewDialog.getInstance(activity);
                                        inviteReviewDialog.showDialog(status, des, url, images, useTapRedirect, validIntTime * 1000);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                };
                RequestHelper.requestInviteReview(map, callback);
            }
        };
        inviteReviewTimer.start();
    }

    /**
     * 专属定制专属客服弹窗
     *
     * @param activity 活动上下文
     * @param seconds  延迟时间（秒）
     */
    private void startVipCustomerTimer(Activity activity, long seconds) {
        if (vipCustomerTimer != null) {
            vipCustomerTimer.cancel();
            vipCustomerTimer = null;
        }
        // Started only from enterServer, and only with a positive delay and status 1.
        vipCustomerTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The countdown ending is not enough: there must be a logged-in uid, and the
                // dialog must not have been shown already.
                if (TextUtils.isEmpty(CurrentUserConfig.getInstance().getUid()) || CurrentRoleConfig.getInstance().isHasVipCustomerDialogShowed()) {
                    Logger.i("当前无登录用户或已主动点击过弹窗入口，无需自动弹出");
                    return;
                } else {
                    RequestHelper.requestVipCustomerConfig(new BaseRequest.Callback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if ("1".equals(code)) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // image, jumpUrl and customer are required (getString throws),
                                    // while closeImg and jumpImg are optional and read as "" when
                                    // absent.
                                    String backgroundImage = data.getString("image");
                                    String schemeUrl = data.getString("jumpUrl");
                                    String contact = data.getString("customer");
                                    String closeButtonImage = data.optString("closeImg");
                                    String customerImage = data.optString("jumpImg");
                                    // The dialog is built on the UI thread because the response
                                    // callback's thread is not assumed.
                                    activity.runOnUiThread(() -> {
                                        VIPCustomerDialog dialog = new VIPCustomerDialog(activity, backgroundImage, schemeUrl, contact, closeButtonImage, customerImage);
                                        dialog.showWithQueue();
                                    });
                                }
                            } catch (JSONException e) {
                                Logger.e("专属客服配置JSON数据解析失败: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                        }
                    });
                }
            }
        };
        vipCustomerTimer.start();
    }


    /**
     * 每日签到
     */
    private void startDailySignInTimer(final Activity activity, long seconds) {
        if (dailySignInTimer != null) {
            dailySignInTimer.cancel();
            dailySignInTimer = null;
        }
        // Same seconds-to-milliseconds conversion as the other prompts; only onFinish does work.
        dailySignInTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                BaseRequest.Callback callback = new BaseRequest.Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            if ("1".equals(code)) {
                                JSONObject data = object.getJSONObject("data");
                                // All four fields are required; note that the description key is
                                // "dec", and images arrive here as one string, not an array.
                                String noRemind = data.getString("noRemind");
                                String url = data.getString("url");
                                String images = data.getString("images");
                                String des = data.getString("dec");
                                // Only "0" shows the prompt; any other noRemind value suppresses
                                // it.
                                if ("0".equals(noRemind)) {
                                    // A main-looper Handler both moves the dialog to the UI thread
                                    // and adds 3000 ms, so a delay of "60" shows the dialog about
                                    // 63 seconds after entry, plus request time.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(() -> {
                                        DailySignInDialog dailySignInDialog = new DailySignInDialog(activity, images, url);
                                        dailySignInDialog.showWithQueue();
                                    }, 3000);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                };
                // Unlike the other prompts, this request sends no role or server parameters.
                RequestHelper.requestDailySignIn(callback);
            }
        };
        dailySignInTimer.start();
    }

    /**
     * 添加企业微信定时器
     */
    private void startWeComTimer(final Activity activity) {
        // Only an already running countdown is cancelled here; the new one is created later, in
        // the response.
        if (weComTimer != null) {
            weComTimer.cancel();
            weComTimer = null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        BaseRequest.Callback callback = new BaseRequest.Callback() {
            @Override
            public void onResponse(String response) {
                // A response counts only if this callback is still the latest one sent; earlier
                // calls and reset() replace or clear weComRequest, and stale replies return here.
                if (this != weComRequest) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    if ("1".equals(code)) {
                        JSONObject data = object.getJSONObject("data");
                        String isOpen = data.getString("isOpen");
                        // Config sits in a nested "data" object; delayTime is read before isOpen
                        // is checked, so a missing delayTime aborts even when the feature is
                        // closed.
                        JSONObject obj = data.getJSONObject("data");
                        String delayTime = obj.getString("delayTime");
                        if ("1".equals(isOpen)) {
                            String des = obj.getString("des");
                            String url = obj.getString("url");
                            JSONArray imgs = obj.getJSONArray("imgs");
                            // Assigned only when the response of the latest request arrives; the
                            // cancel at the top of startWeComTimer stops a timer from an earlier
                            // call. For example, delayTime "120" gives 120000 ms.
                            weComTimer = new CountDownTimer(Long.parseLong(delayTime) * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    // The content check runs when the countdown ends, so empty
                                    // fields let the timer run but show nothing.
                                    if (!"".equals(des) && !"".equals(url) && imgs.length() > 0) {
                                        WeComDialog weComDialog = new WeComDialog(activity, des, url, imgs);
                                        weComDialog.showWithQueue();
                                    }
                                }
                            };
                            weComTimer.start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        };
        // Recorded before the request goes out, so the response can pass the identity check above.
        weComRequest = callback;
        RequestHelper.requestWeCom(map, callback);
    }
}
