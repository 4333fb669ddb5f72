/*
 * Builds the phone-number login panel of a login dialog, with verification-code login, a TapTap
 * login shortcut, a saved-number dropdown and an optional terms checkbox. The constructor inflates
 * the layout and initViews wires the widgets, restores saved settings and fills in the most recent
 * stored number. Every click goes through onClick, which hands off to getVerifyCode,
 * loginWithPhoneCode, loginWithTap or showAccountRecord. Both login paths save the server's uid,
 * sign and token into CurrentUserConfig, report analytics, then pass the flow back to LoginDialog
 * for password setup, real-name check, age limit or final success. The preferences helper is
 * shared with LoginDialog, so values written here are seen there too.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.AccountBean;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LoadingDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.popup.AccountRecordPopup;
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;
import com.dalverex.Jp.utils.helper.DYJLHelper;
import com.dalverex.Jp.utils.helper.ReyunHelper;
import com.dalverex.Jp.utils.helper.TapV4Helper;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for all six clickable widgets; onClick tells them apart by
 * identity, so each field must point at the very view that was given this listener.
 */
public class PhoneCodeLoginView extends LinearLayout implements View.OnClickListener {

    /**
     * Widget fields are filled by initViews, which the constructor calls right after inflation;
     * none of them is usable before then.
     */
    private EditText phoneInput, verifyCodeInput;
    private TextView getCodeText, okText, goPwdLoginText, protocolText;
    private ImageView recordIcon, tapLoginIcon, checkProtocolIcon;
    private LinearLayout protocolLayout;
    private RelativeLayout phoneRowLayout;
    /**
     * Obtained from LoginDialog rather than created here, so protocol, auto-login and Tap keys
     * written here go into the dialog's own store.
     */
    private SPHelper spHelper;
    private AccountSQLiteHelper accountHelper;
    private AccountRecordPopup accountRecordPopup;
    private LoadingDialog loadingDialog;
    private Activity activity;
    /**
     * Set from the "show_privacy_policy" preference; when false, checkProtocolAgreed lets every
     * action through whatever protocolChecked holds.
     */
    private boolean privacyPolicyShown = false;
    /**
     * Kept in step with the check icon and with the "checkProtocol" preference; every toggle in
     * onClick updates all three together.
     */
    private boolean protocolChecked = false;
    /**
     * Only one countdown runs at a time; startCountDown cancels any earlier one and
     * onDetachedFromWindow cancels the current one.
     */
    private CountDownTimer countDownTimer = null;

    private LoginDialog loginDialog;

    /**
     * The same Activity serves as the view context, the toast target and the thread used by the
     * countdown's UI updates.
     */
    public PhoneCodeLoginView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        this.activity = activity;

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls in initViews find them.
        layoutInflater.inflate(ResUtil.getLayoutId(activity, "hg_dialog_login_phone_code"), this);
        initViews();
    }


    /**
     * Checks run in order: an empty number shows a toast before the protocol check, and only then
     * is a request sent; the countdown starts only when the server answers with code "1".
     */
    private void getVerifyCode() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }
        // Returns false after checkProtocolAgreed has already shown its own toast, so nothing more
        // is needed here.
        if (!checkProtocolAgreed()) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The signature is computed from the phone number and the fixed key alone; the same call
        // is used in loginWithPhoneCode, so both requests carry the same sign for a given number.
        String sign = MD5Util.createSign(phone, "YOUR_PHONE_SIGN_KEY");
        params.put("sign", sign);
        RequestHelper.requestPhoneCode(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "获取验证码失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String code = res.getString("code");
                    // Code is compared as a string, so a response with "code": 1 passes too,
                    // because getString turns the number into "1"; any other code shows the
                    // server's msg, which optString turns into an empty string when it is missing.
                    if ("1".equals(code)) {
                        startCountDown();
                    } else {
                        String msg = res.optString("msg");
                        ToastUtil.show(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, "获取验证码失败，JSON解析错误。");
                }
            }
        });
    }

    /**
     * Only views that were given this listener in initViews reach here; any other view falls
     * through all branches and nothing happens.
     */
    @Override
    public void onClick(View view) {
        if (view == goPwdLoginText) {
            loginDialog.goPhonePwdLogin();
        } else if (view == recordIcon) {
            showAccountRecord();
        } else if (view == getCodeText) {
            getVerifyCode();
        } else if (view == tapLoginIcon) {
            loginWithTap();
        } else if (view == okText) {
            loginWithPhoneCode();
        } else if (view == checkProtocolIcon) {
            // Toggles the agreement and saves it straight away, so the choice is restored the next
            // time initViews runs, as long as "agreePrivate" is "1".
            if (!protocolChecked) {
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
                spHelper.put("checkProtocol", true);
                protocolChecked = true;
            } else {
                protocolChecked = false;
                spHelper.put("checkProtocol", false);
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Stops the countdown so its callbacks do not keep updating getCodeText once this panel has
     * left the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Prefills the phone field from the newest stored account; with no stored accounts at all the
     * dropdown icon is hidden, since there is nothing to list.
     */
    private void loadLatestAccount() {
        List<AccountBean> lists = accountHelper.queryAccountList();
        if (lists.size() > 0) {
            AccountBean bean = accountHelper.queryLatestAccount();
            // A stored account can have an empty phone, and then the field is left as it is rather
            // than cleared.
            if (!bean.getPhone().equals("")) {
                phoneInput.setText(bean.getPhone());
            }
        } else {
            recordIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after inflation; it also reads spHelper from loginDialog before anything else,
     * because loadLatestAccount does not need it but the switch and protocol blocks below do.
     */
    private void initViews() {
        spHelper = loginDialog.getSpHelper();
        accountHelper = new AccountSQLiteHelper(activity);

        phoneRowLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_phone"));
        phoneInput = findViewById(ResUtil.getId(getContext(), "id", "et_phone"));
        verifyCodeInput = findViewById(ResUtil.getId(getContext(), "id", "et_verify"));
        recordIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_record"));
        tapLoginIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_tap_login"));
        checkProtocolIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_check_protocol"));
        getCodeText = findViewById(ResUtil.getId(getContext(), "id", "tv_get_code"));
        okText = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        goPwdLoginText = findViewById(ResUtil.getId(getContext(), "id", "tv_go_pwd_login"));
        protocolText = findViewById(ResUtil.getId(getContext(), "id", "tv_protocol"));
        protocolLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_protocol"));

        recordIcon.setOnClickListener(this);
        tapLoginIcon.setOnClickListener(this);
        checkProtocolIcon.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        okText.setOnClickListener(this);
        goPwdLoginText.setOnClickListener(this);
        // Gives the tappable views their click animation; checkProtocolIcon is left out of this
        // list.
        AnimationUtil.click(0.5f, recordIcon, getCodeText, okText, tapLoginIcon, goPwdLoginText);
        loadLatestAccount();

        // Only the exact value "0" hides Tap login; a missing key reads as "" and leaves it shown.
        // INVISIBLE keeps the icon's space so the layout does not shift.
        String tapLoginSwitch = (String) spHelper.get("taptapLoginSwitch", "");
        if (tapLoginSwitch.equals("0")) {
            Logger.d("TapLoginSwitch is closed!");
            tapLoginIcon.setEnabled(false);
            tapLoginIcon.setVisibility(INVISIBLE);
        }

        // The link ranges are fixed character offsets into the string resource: characters 8 to 13
        // open the user agreement and 15 to 20 open the privacy policy, so a translated or edited
        // string must keep those positions or setSpan may throw for a string shorter than 21
        // characters.
        SpannableStringBuilder protocol = new SpannableStringBuilder();
        protocol.append(ResUtil.getString(getContext(), "hg_login_protocol"));
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginDialog.goProtocolActivity(HttpConfig.UserProtocolUrl);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Index 14, between the two ranges, belongs to neither link and keeps the default color.
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginDialog.goProtocolActivity(HttpConfig.PrivacyPolicyUrl);
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each clickable range also gets the "hg_topic" color so the links stand out from the rest
        // of the text.
        protocol.setSpan(new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocol.setSpan(new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic")), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would be drawn but taps on them would do
        // nothing.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(protocol);
        // Only "1" shows the checkbox row and turns on the agreement check; any other value,
        // including a missing key, hides it and skips the check.
        String showPrivacyPolicy = (String) spHelper.get("show_privacy_policy", "");
        if ("1".equals(showPrivacyPolicy)) {
            privacyPolicyShown = true;
            protocolLayout.setVisibility(View.VISIBLE);
        } else {
            privacyPolicyShown = false;
            protocolLayout.setVisibility(View.GONE);
        }

        // A missing "agreePrivate" counts as "1"; when it holds any other value the saved check
        // state is not restored and protocolChecked keeps its default of false.
        String agreePrivacy = (String) spHelper.get("agreePrivate", "1");
        if (agreePrivacy.equals("1")) {
            boolean checkProtocol = (boolean) spHelper.get("checkProtocol", false);
            if (checkProtocol) {
                protocolChecked = true;
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
            } else {
                protocolChecked = false;
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Validates the number first, then the code, then the agreement, each with its own toast,
     * before any request is sent.
     */
    private void loginWithPhoneCode() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }
        String code = verifyCodeInput.getText().toString().trim();
        if (code.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_verify_code_empty"));
            return;
        }
        if (!checkProtocolAgreed()) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        // The verification code is sent as its own parameter but is not part of the signature.
        String sign = MD5Util.createSign(phone, "YOUR_PHONE_SIGN_KEY");
        params.put("sign", sign);

        RequestHelper.requestPhoneLogin(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "登录失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String code = res.getString("code");
                    // On success the user data is saved and analytics are reported before the
                    // routing checks below, so the values stay stored even when the flow moves to
                    // another step.
                    if ("1".equals(code)) {
                        JSONObject data = res.getJSONObject("data");
                        boolean isPassword = data.getBoolean("isPassword");
                        String uid = data.getString("uid");
                        String token = data.getString("token");
                        String sign = data.getString("sign");
                        String isLoginUser = data.getString("isLoginUser");
                        boolean isReal = data.getBoolean("isReal");

                        // Login type 1 marks a phone login; the Tap path sets 3.
                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(sign);
                        CurrentUserConfig.getInstance().setAccessToken(token);
                        CurrentUserConfig.getInstance().setReal(isReal);
                        CurrentUserConfig.getInstance().setLoginType(1);
                        CurrentUserConfig.getInstance().setUserName(phone);
                        // The phone and token saved here are read elsewhere under these keys.
                        spHelper.put("auto_login_phone", phone);
                        spHelper.put("auto_login_token", token);
                        // Adds the number to the local account table, which feeds
                        // loadLatestAccount and the record dropdown.
                        AccountBean accountBean = new AccountBean();
                        accountBean.setPhone(phone);
                        accountHelper.insertAccount(accountBean);

                        // isLoginUser "0" or "2" counts as a new registration for both analytics
                        // tools, and a login event is sent whatever its value.
                        if(SdkConfig.getInstance().isReyunOpened()) {
                            if (isLoginUser.equals("0") || isLoginUser.equals("2")) {//0-用户不存在被注册
                                ReyunHelper.getInstance().reportRegister(uid);//用户注册上报
                            }
                            ReyunHelper.getInstance().reportLoginSuccess(uid);
                        }
                        if(SdkConfig.getInstance().isJLOpened()){
                            if (isLoginUser.equals("0") || isLoginUser.equals("2")) {//0-用户不存在被注册
                                DYJLHelper.getInstance().onRegisterEvent(DYJLHelper.REGISTER_TYPE_PHONE);//用户注册上报
                            }
                            DYJLHelper.getInstance().onLoginEvent(DYJLHelper.LOGIN_TYPE_PHONE);//用户登录上报
                        }
                        // Password setup is offered only to accounts the server reports as new
                        // ("0") and without a password; "2" does not lead here.
                        if (!isPassword && "0".equals(isLoginUser)) {
                            loginDialog.goSetPwd();
                            return;
                        }

                        // Real-name verification comes before the age check, so age is not read
                        // for unverified accounts.
                        if (!isReal) {
                            loginDialog.goRealName();
                            return;
                        }

                        // getInt throws if "age" is missing, which ends in the JSON error toast
                        // after the user data has already been saved. An age of 0 is treated as an
                        // adult, 17 leads to the age-limit screen and 18 goes on to success.
                        int age = data.getInt("age");
                        if(age > 0 && age < 18){
                            loginDialog.goLimitAge();
                            return;
                        }

                        // Success is sent to the callback manager only after every earlier check
                        // has passed, and then the dialog closes.
                        CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                        loginDialog.dismiss();
                    } else {
                        String msg = res.optString("msg");
                        ToastUtil.show(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, "登录失败，JSON解析错误。");
                }
            }
        });
    }

    /**
     * The popup and its listeners are built once, on first use, from the account list as it stands
     * at that moment; later calls only show it again.
     */
    private void showAccountRecord() {
        if (accountRecordPopup == null) {
            List<AccountBean> lists = accountHelper.queryAccountList();
            accountRecordPopup = new AccountRecordPopup(getContext(), lists);
            // The arrow icon goes back to "down" whenever the popup closes, whether by an item
            // tap, a delete that empties the list, or a tap outside.
            accountRecordPopup.setOnDismissListener(() ->
                    recordIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_down")));
            accountRecordPopup.setOnClickItemListener(new AccountRecordPopup.OnClickItemListener() {
                @Override
                public void onClick(AccountBean bean) {
                    phoneInput.setText(bean.getPhone());
                    accountRecordPopup.dismiss();
                }

                // Deleting the number that is currently typed in also clears the field, so a
                // removed account is not left prefilled.
                @Override
                public void onDelete(AccountBean bean) {
                    if (phoneInput.getText().toString().trim().equals(bean.getPhone())) {
                        phoneInput.setText("");
                    }
                    // The table is queried again after the delete; once it is empty, the popup is
                    // closed and the dropdown icon hidden, as in loadLatestAccount.
                    accountHelper.deleteAccount(bean.getPhone());
                    List<AccountBean> allLists = accountHelper.queryAccountList();
                    if (allLists.size() <= 0) {
                        accountRecordPopup.dismiss();
                        recordIcon.setVisibility(GONE);
                    }
                }
            });
        }

        // The popup is anchored under the whole phone row, not under the icon.
        accountRecordPopup.showAsDropDown(phoneRowLayout);
        recordIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_up"));
    }

    /**
     * Any countdown already running is cancelled first, so a second successful request restarts
     * from 60 instead of running two timers against the same text.
     */
    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The countdown lasts 60 seconds and ticks once per second.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                activity.runOnUiThread(() -> {
                    getCodeText.setEnabled(false);
                    // Whole seconds are shown using integer division; for example, 59500 ms
                    // remaining is shown as 59.
                    getCodeText.setText(l / 1000 + "秒");
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(() -> {
                    getCodeText.setText("重新获取");
                    getCodeText.setEnabled(true);
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * The dialog is created lazily on first use and reused after that; both branches start it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.start();
        } else {
            loadingDialog.start();
        }
    }

    /**
     * Safe to call before any loading was shown, because of the null check.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.stop();
        }
    }

    /**
     * Checks the agreement and the Tap setup before showing the loading dialog, so an early return
     * never leaves a spinner up.
     */
    private void loginWithTap() {
        if (!checkProtocolAgreed()) return;

        if (!TapV4Helper.getInstance().isHasInit()) {
            ToastUtil.show(activity, "TapTap登录未初始化");
            return;
        }

        // Each of the three Tap callbacks below calls hideLoading, so the spinner ends however the
        // Tap step finishes.
        showLoading();
        String[] permissions = {"public_profile", "basic_info"};
        // The requested scopes are passed as is to the Tap SDK's loginWithScopes.
        TapTapLogin.loginWithScopes(activity, permissions, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onCancel() {
                Logger.d("Tap登录取消");
                hideLoading();
            }

            @Override
            public void onFail(TapTapException e) {
                hideLoading();
                Logger.e("Tap登录失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(TapTapAccount account) {
                hideLoading();
                String userName = account.getName();
                String openId = account.getOpenId();

                // The Tap name, openId, auto-login flag and login type 3 are saved as soon as Tap
                // succeeds, before the server has accepted the login.
                spHelper.put("tapName", userName);
                spHelper.put("tapOpenId", openId);
                spHelper.put("tap_sdk_auto_login", true);
                CurrentUserConfig.getInstance().setLoginType(3);
                CurrentUserConfig.getInstance().setUserName(userName);

                HashMap<String, String> params = new HashMap<>();
                params.put("openId", openId);
                params.put("username", userName);

                // The server request runs after the loading dialog has already been hidden, so no
                // spinner is shown while it is pending.
                RequestHelper.requestTapLogin(params, new BaseRequest.Callback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.show(activity, "登录失败，请检查网络。");
                    }

                    @Override
                    public void onResponse(String response) {
                        handleTapLoginResponse(response);
                    }
                });

            }
        });
    }

    /**
     * Works like the phone path's response handling but has no password-setup step, and it reads
     * isReal only after the analytics reports.
     */
    private void handleTapLoginResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            String code = res.getString("code");
            if ("1".equals(code)) {
                JSONObject data = res.getJSONObject("data");
                String token = data.getString("token");
                String uid = data.getString("uid");
                String sign = data.getString("sign");
                String isLoginUser = data.getString("isLoginUser");

                CurrentUserConfig.getInstance().setUid(uid);
                CurrentUserConfig.getInstance().setSign(sign);
                CurrentUserConfig.getInstance().setAccessToken(token);

                // The same rule applies here: "0" or "2" reports a registration, using the Tap
                // event types for the second tool.
                if(SdkConfig.getInstance().isReyunOpened()) {
                    if (isLoginUser.equals("0") || isLoginUser.equals("2")) {//0-用户不存在被注册
                        ReyunHelper.getInstance().reportRegister(uid);//用户注册上报
                    }
                    ReyunHelper.getInstance().reportLoginSuccess(uid);
                }
                if(SdkConfig.getInstance().isJLOpened()) {
                    if (isLoginUser.equals("0") || isLoginUser.equals("2")) {//0-用户不存在被注册
                        DYJLHelper.getInstance().onRegisterEvent(DYJLHelper.REGISTER_TYPE_TAP);//用户注册上报
                    }
                    DYJLHelper.getInstance().onLoginEvent(DYJLHelper.LOGIN_TYPE_TAP);//用户登录上报
                }
                // getBoolean throws if isReal is missing, which ends in the JSON error toast after
                // uid, sign and token are already stored.
                boolean isReal = data.getBoolean("isReal");
                CurrentUserConfig.getInstance().setReal(isReal);
                if (!isReal) {
                    loginDialog.goRealName();
                    return;
                }

                // Same age rule as phone login: only an age from 1 to 17 leads to the age-limit
                // screen.
                int age = data.getInt("age");
                if(age > 0 && age < 18){
                    loginDialog.goLimitAge();
                    return;
                }

                CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                loginDialog.dismiss();

            } else {
                String msg = res.optString("msg");
                ToastUtil.show(activity, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(activity, "登录失败，JSON解析错误。");
        }
    }

    /**
     * Returns true whenever the checkbox row is hidden; otherwise a toast is shown and false is
     * returned until the box is checked.
     */
    private boolean checkProtocolAgreed() {
        if (!privacyPolicyShown) return true;
        if (protocolChecked) return true;
        ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_uncheck_protocol"));
        return false;
    }
}
