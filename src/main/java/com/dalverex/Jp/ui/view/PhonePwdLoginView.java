/*
 * Presents the phone-and-password login form inside LoginDialog, plus a TapTap login button and a
 * checkbox for the user protocol. The constructor inflates the layout, and initViews wires every
 * control to onClick, restores the latest saved account from AccountSQLiteHelper and reads
 * switches from the dialog's shared SPHelper. Both login paths first pass validateProtocol, then
 * send a server request. A reply code of "1" fills CurrentUserConfig, reports to ReyunHelper and
 * DYJLHelper when they are enabled, then routes to real-name, age-limit or a success callback that
 * closes the dialog. Phone login also saves the account locally, with the password AES-encrypted
 * or left empty.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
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
 * 手机号密码登录视图
 */
public class PhonePwdLoginView extends LinearLayout implements View.OnClickListener {

    /**
     * Owner dialog that supplies the SPHelper and handles every move to another screen; it must be
     * set before initViews runs.
     */
    private final LoginDialog loginDialog;
    /**
     * Taken from loginDialog, so flags written here, such as checkProtocol, are the same ones the
     * dialog reads.
     */
    private SPHelper spHelper;

    private RelativeLayout phoneLayout;//手机帐号输入框
    private ImageView recordIcon;//显示出历史登录记录的向下箭头
    /**
     * True only when the stored show_privacy_policy flag is "1"; while false, validateProtocol
     * lets every login through whatever protocolChecked says.
     */
    private boolean privacyPolicyShown = false;
    /**
     * Mirrors the protocol checkbox and is persisted as checkProtocol on each toggle.
     */
    private boolean protocolChecked = false;
    /**
     * Created on the first TapTap login attempt and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    private ImageView tapLoginIcon;

    /**
     * Built lazily on the first arrow tap from the account list as it was then, and reused for
     * later taps.
     */
    private AccountRecordPopup accountPopup;//历史登录记录弹窗
    private EditText phoneInput;
    private EditText pwdInput;
    private TextView okText;
    private boolean pwdShown = false;//密码是否显示
    /**
     * Starts true; fillLatestAccount and picking a saved account overwrite it, and it is read only
     * once a phone login succeeds.
     */
    private boolean rememberPwd = true;//是否记住密码
    private ImageView showPwdIcon;
    private TextView goCodeLoginText;
    private ImageView rememberPwdIcon;
    private TextView forgetPwdText;
    private Activity activity;
    /**
     * Local store of past phone accounts; each password is kept AES-encrypted or as an empty
     * string.
     */
    private AccountSQLiteHelper accountHelper;
    private ImageView protocolIcon;
    private TextView protocolText;
    private LinearLayout protocolLayout;


    public PhonePwdLoginView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        this.activity = activity;
        // The layout is looked up by name at runtime through ResUtil and attached to this view, so
        // the findViewById calls in initViews only work after this line.
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_dialog_login_phone_pwd"), this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable child, and the branch is chosen by identity against
        // the fields set in initViews, so a view not bound there never reaches here.
        if (v == recordIcon) {
            //展示登录历史记录
            showAccountRecord();
        } else if (v == showPwdIcon) {
            //切换密码是否明文显示
            if (!pwdShown) {
                // Toggling only swaps the transformation method and leaves the typed text alone.
                // Example: from hidden, a tap sets pwdShown to true, shows the open-eye icon and
                // reveals the characters.
                pwdShown = true;
                showPwdIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_show"));
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdShown = false;
                showPwdIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_hide"));
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == forgetPwdText) {
            loginDialog.goForgetPwd();
        } else if (v == rememberPwdIcon) {
            // Only the flag and icon change here; nothing is saved until a login succeeds.
            if (rememberPwd) {
                rememberPwd = false;
                rememberPwdIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_uncheck"));
            } else {
                rememberPwd = true;
                rememberPwdIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
            }
        } else if (v == okText) {
            //密码登录
            doPwdLogin();
        } else if (v == tapLoginIcon) {
            //taptap登录
            tapLogin();
        } else if (v == goCodeLoginText) {
            loginDialog.goPhoneVerifyLogin();
        } else if (v == protocolIcon) {
            // Each toggle writes checkProtocol at once, so the choice is restored the next time
            // the view is built.
            if (!protocolChecked) {
                protocolChecked = true;
                protocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
                spHelper.put("checkProtocol", true);
            } else {
                protocolChecked = false;
                spHelper.put("checkProtocol", false);
                protocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Fills the form from the most recent saved account and sets the remember checkbox by whether
     * that record holds a password.
     */
    private void fillLatestAccount() {
        List<AccountBean> accountBeans = accountHelper.queryAccountList();
        // With no saved rows the history arrow is hidden, since the popup would be empty.
        if (accountBeans.size() > 0) {
            AccountBean accountBean = accountHelper.queryLatestAccount();
            // A latest record with an empty phone leaves both fields blank and rememberPwd at its
            // default of true.
            if (!accountBean.getPhone().equals("")) {
                phoneInput.setText(accountBean.getPhone());
                // An empty stored password means remember was unchecked on that account's last
                // login, so the box is shown unchecked.
                if (!accountBean.getPassword().equals("")) {
                    pwdInput.setText(AESUtil.decrypt(accountBean.getPassword()));
                    rememberPwd = true;
                    rememberPwdIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
                } else {
                    rememberPwd = false;
                    rememberPwdIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_uncheck"));
                }
            }
        } else {
            //没有保存的帐号
            recordIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views, attaches listeners, then applies stored state; fillLatestAccount and the flag
     * reads below touch views found here, so they must come after the lookups.
     */
    private void initViews() {
        // Must come first, because later lines read flags through spHelper.
        spHelper = loginDialog.getSpHelper();
        accountHelper = new AccountSQLiteHelper(activity);
        phoneLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_phone"));
        phoneInput = findViewById(ResUtil.getId(getContext(), "id", "et_phone"));
        pwdInput = findViewById(ResUtil.getId(getContext(), "id", "et_pwd"));
        recordIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_show_record"));
        showPwdIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd"));
        forgetPwdText = findViewById(ResUtil.getId(getContext(), "id", "tv_forget_pwd"));
        rememberPwdIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_remember_pwd"));
        okText = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        tapLoginIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_tap_login"));
        goCodeLoginText = findViewById(ResUtil.getId(getContext(), "id", "tv_go_pwd_login"));
        protocolIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_protocol"));
        protocolText = findViewById(ResUtil.getId(getContext(), "id", "tv_protocol"));
        protocolLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_protocol"));

        goCodeLoginText.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        showPwdIcon.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        rememberPwdIcon.setOnClickListener(this);
        okText.setOnClickListener(this);
        tapLoginIcon.setOnClickListener(this);
        protocolIcon.setOnClickListener(this);

        //点击动画效果
        AnimationUtil.click(0.5f, forgetPwdText, okText, tapLoginIcon, goCodeLoginText);

        //填充临近帐号
        fillLatestAccount();

        // Only the exact value "0" hides the TapTap button; the empty default keeps it. INVISIBLE
        // keeps its space in the layout, and disabling blocks clicks as well.
        String taptapLoginSwitch = (String) spHelper.get("taptapLoginSwitch", "");
        if (taptapLoginSwitch.equals("0")) {
            Logger.d("TapLoginSwitch is closed!");
            tapLoginIcon.setEnabled(false);
            tapLoginIcon.setVisibility(INVISIBLE);
        }
        // The two clickable ranges are fixed character offsets into the hg_login_protocol string:
        // 8 to 14 opens the user protocol and 15 to 21 the privacy policy. Rewording that string
        // means moving these offsets, and each colour span below must cover the same range as its
        // link.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ResUtil.getString(getContext(), "hg_login_protocol"));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginDialog.goProtocolActivity(HttpConfig.UserProtocolUrl);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginDialog.goProtocolActivity(HttpConfig.PrivacyPolicyUrl);
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic")), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets a ClickableSpan receive taps inside a TextView; without
        // it the links would look coloured but do nothing.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set only after all four spans and the movement method are in place, so
        // the shown text has both links coloured and tappable.
        protocolText.setText(ssb);

        // Decides whether the protocol row is visible at all; through privacyPolicyShown it also
        // decides whether validateProtocol checks anything.
        String showPrivacyPolicy = (String) spHelper.get("show_privacy_policy", "");
        if ("1".equals(showPrivacyPolicy)) {
            privacyPolicyShown = true;
            protocolLayout.setVisibility(View.VISIBLE);
        } else {
            privacyPolicyShown = false;
            protocolLayout.setVisibility(View.GONE);
        }


        // The saved checkbox state is restored only when agreePrivate is "1", which is also the
        // default when unset. For any other value protocolChecked stays false and the icon keeps
        // its layout image.
        String agreePrivate = (String) spHelper.get("agreePrivate", "1");
        if (agreePrivate.equals("1")) {
            boolean checkProtocol = (boolean) spHelper.get("checkProtocol", false);
            if (checkProtocol) {
                protocolChecked = true;
                protocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
            } else {
                protocolChecked = false;
                protocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Checks input, then the protocol, then posts mobile and password; every outcome comes back
     * through the callback below, and this path shows no loading dialog.
     */
    private void doPwdLogin() {
        // Both fields are trimmed, so input of only spaces counts as empty and stops here with a
        // toast.
        String phone = phoneInput.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }
        String pwd = pwdInput.getText().toString().trim();
        if ("".equals(pwd)) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_pwd_empty"));
            return;
        }
        if (!validateProtocol()) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("password", pwd);
        // The callback uses the phone and pwd captured here, so edits made to the fields while the
        // request runs do not change what is saved.
        RequestHelper.requestPwdLogin(param, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "登录失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString also turns a numeric code into text, so 1 in the JSON matches "1".
                    // Any other code shows the server's msg, or an empty toast if msg is absent.
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {
                        // If data or any of uid, sign, token or isReal is missing, a JSONException
                        // jumps to the catch before any session or account state is written.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String uid = data.getString("uid");
                        String sign = data.getString("sign");
                        String token = data.getString("token");
                        boolean isReal = data.getBoolean("isReal");
                        // An absent isLoginUser defaults to "1", which counts as a plain login and
                        // skips the register reports.
                        String isLoginUser = data.optString("isLoginUser", "1");

                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(sign);
                        CurrentUserConfig.getInstance().setAccessToken(token);
                        // This path sets login type 2; the TapTap path sets 3.
                        CurrentUserConfig.getInstance().setLoginType(2);
                        CurrentUserConfig.getInstance().setUserName(phone);
                        CurrentUserConfig.getInstance().setReal(isReal);

                        // These auto-login values are written on every success, whatever the
                        // remember checkbox says.
                        spHelper.put("auto_login_phone", phone);
                        spHelper.put("auto_login_pwd", AESUtil.encrypt(pwd));

                        //保存历史登录账号

                        AccountBean accountBean = new AccountBean();
                        accountBean.setPhone(phone);

                        // rememberPwd is read when the reply arrives, so toggling the box while
                        // the request runs changes what is stored. When it is unchecked, the
                        // existing row for this phone is deleted first and then inserted again
                        // with an empty password.
                        if (rememberPwd) {
                            accountBean.setPassword(AESUtil.encrypt(pwd));
                        } else {
                            //没勾选就把该条历史记录的密码置空
                            accountHelper.deleteAccount(phone);
                            accountBean.setPassword("");
                        }

                        //插入或更新一条记录
                        accountHelper.insertAccount(accountBean);

                        // Reports go out only when the SDK config enables each helper. An
                        // isLoginUser of "0" or "2" adds a register report before the login one,
                        // so such a user produces two events per helper.
                        if (SdkConfig.getInstance().isReyunOpened()){
                            if (isLoginUser.equals("0") || isLoginUser.equals("2")){
                                ReyunHelper.getInstance().reportRegister(uid);
                            }
                            ReyunHelper.getInstance().reportLoginSuccess(uid);
                        }

                        if (SdkConfig.getInstance().isJLOpened()){
                            if (isLoginUser.equals("0") || isLoginUser.equals("2")){
                                DYJLHelper.getInstance().onRegisterEvent(DYJLHelper.REGISTER_TYPE_PHONE);
                            }
                            DYJLHelper.getInstance().onLoginEvent(DYJLHelper.LOGIN_TYPE_PHONE);
                        }

                        // Real-name is checked before age. Example: isReal true with age 17 goes
                        // to the age limit, while age 18, or age 0, reports success and closes the
                        // dialog.
                        if (!isReal) {
                            //跳转实名制页面
                            loginDialog.goRealName();
                        } else {
                            // age is read only for real-name users; if it is absent, the catch
                            // shows the parse toast after the session fields and the local account
                            // have already been stored above.
                            int age = data.getInt("age");
                            if (age > 0 && age < 18) {
                                //限制登陆
                                loginDialog.goLimitAge();
                            } else {
                                CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                                loginDialog.dismiss();
                            }
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(activity, msg);
                    }
                } catch (JSONException e) {
                    // Any parse failure, including a body that is not JSON, ends here with a
                    // generic toast.
                    e.printStackTrace();
                    ToastUtil.show(activity, "登录失败，JSON解析错误。");
                }
            }
        });
    }

    /**
     * Shows the saved-account dropdown under the phone row and turns the arrow icon up; the
     * dismiss listener turns it back down.
     */
    private void showAccountRecord() {
        if (accountPopup == null) {
            // Queried only when the popup is first built, so accounts saved later are not added to
            // this popup instance.
            List<AccountBean> accountList = accountHelper.queryAccountList();
            accountPopup = new AccountRecordPopup(getContext(), accountList);
            accountPopup.setOnDismissListener(() -> recordIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_down")));
            accountPopup.setOnClickItemListener(new AccountRecordPopup.OnClickItemListener() {
                @Override
                public void onClick(AccountBean accountBean) {
                    //选中了历史账号
                    phoneInput.setText(accountBean.getPhone());
                    // Picking a record works like fillLatestAccount: an empty password clears the
                    // field and unchecks remember, otherwise the decrypted password is filled in
                    // and remember is checked.
                    if ("".equals(accountBean.getPassword())) {
                        pwdInput.setText("");
                        rememberPwd = false;
                        rememberPwdIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_uncheck"));
                    } else {
                        pwdInput.setText(AESUtil.decrypt(accountBean.getPassword()));
                        rememberPwd = true;
                        rememberPwdIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
                    }
                    accountPopup.dismiss();
                }

                @Override
                public void onDelete(AccountBean accountBean) {
                    // The row is removed from the database; how the popup's own list changes is
                    // left to AccountRecordPopup.
                    accountHelper.deleteAccount(accountBean.getPhone());
                    String phone = phoneInput.getText().toString().trim();
                    // Compared with the trimmed input, so surrounding spaces in the field still
                    // match the deleted phone.
                    if (phone.equals(accountBean.getPhone())) {
                        //删除的是当前输入的帐号，清空输入框
                        phoneInput.setText("");
                        pwdInput.setText("");
                        // Clearing the form also resets remember to its default checked state.
                        rememberPwd = true;
                        rememberPwdIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
                    }

                    // Re-queries the database rather than the popup's list; when no rows remain
                    // the popup closes and the arrow is hidden, as at start-up with no history.
                    if (accountHelper.queryAccountList().size() <= 0) {
                        //全部记录被清空了
                        accountPopup.dismiss();
                        recordIcon.setVisibility(GONE);
                    }
                }
            });
        }

        accountPopup.showAsDropDown(phoneLayout);
        recordIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_up"));

    }


    /**
     * Keeps a single LoadingDialog, and start is called on every request whether the dialog is new
     * or reused.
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
     * Does nothing if showLoading never ran.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.stop();
        }
    }

    /**
     * Runs the protocol check, then the TapTap init check, then shows loading, so a failed check
     * never leaves a spinner up.
     */
    private void tapLogin() {
        if (!validateProtocol()) {
            return;
        }
        if (!TapV4Helper.getInstance().isHasInit()){
            ToastUtil.show(activity,"TapTap登录未初始化");
            return;
        }

        showLoading();
        String[] permissions = new String[]{"public_profile", "basic_info"};
        // Each of the three TapTap callbacks dismisses loading first, so the spinner is gone
        // before the server request below starts; cancel and failure only log and show no toast.
        TapTapLogin.loginWithScopes(activity, permissions, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onCancel() {
                dismissLoading();
                Logger.d("Tap登录取消");
            }

            @Override
            public void onFail(TapTapException e) {
                dismissLoading();
                Logger.e("Tap登录失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                dismissLoading();
                String name = tapTapAccount.getName();
                String openId = tapTapAccount.getOpenId();

                // The TapTap identity and tap_sdk_auto_login are stored before the server confirms
                // the login, so they stay saved even if the request below fails.
                spHelper.put("tapName", name);
                spHelper.put("tapOpenId", openId);
                spHelper.put("tap_sdk_auto_login", true);

                // Only login type 3 and the user name are set here; uid, sign and token follow
                // once the server answers with code "1".
                CurrentUserConfig.getInstance().setLoginType(3);
                CurrentUserConfig.getInstance().setUserName(name);

                HashMap<String, String> param = new HashMap<>();
                param.put("openId", openId);
                param.put("username", name);

                RequestHelper.requestTapLogin(param, new BaseRequest.Callback() {
                    @Override
                    public void onResponse(String response) {
                        handleTapLoginResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.show(activity, "登录失败，请检查网络。");
                    }
                });
            }
        });
    }

    /**
     * Routes like the phone path, through real-name, then age, then success, but writes nothing to
     * the local account store.
     */
    private void handleTapLoginResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("code");
            if ("1".equals(code)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String token = data.getString("token");
                String uid = data.getString("uid");
                String sign = data.getString("sign");
                // Unlike phone login, a missing isLoginUser throws here and lands in the catch.
                String isLoginUser = data.getString("isLoginUser");
                boolean isReal = data.getBoolean("isReal");

                CurrentUserConfig.getInstance().setUid(uid);
                CurrentUserConfig.getInstance().setSign(sign);
                CurrentUserConfig.getInstance().setAccessToken(token);
                CurrentUserConfig.getInstance().setReal(isReal);

                // Register and login events use DYJLHelper's TAP constants; the reporting rules
                // otherwise match phone login.
                if (SdkConfig.getInstance().isReyunOpened()){
                    if (isLoginUser.equals("0") || isLoginUser.equals("2")){
                        ReyunHelper.getInstance().reportRegister(uid);
                    }
                    ReyunHelper.getInstance().reportLoginSuccess(uid);
                }

                if (SdkConfig.getInstance().isJLOpened()){
                    if (isLoginUser.equals("0") || isLoginUser.equals("2")){
                        DYJLHelper.getInstance().onRegisterEvent(DYJLHelper.REGISTER_TYPE_TAP);
                    }
                    DYJLHelper.getInstance().onLoginEvent(DYJLHelper.LOGIN_TYPE_TAP);
                }

                if (!isReal) {
                    //跳转实名制页面
                    loginDialog.goRealName();
                } else {
                    // As with phone login, an age from 1 to 17 is limited, while 0 or 18 and above
                    // succeeds.
                    int age = data.getInt("age");
                    if (age > 0 && age < 18) {
                        //限制登陆
                        loginDialog.goLimitAge();
                    } else {
                        CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                        loginDialog.dismiss();
                    }
                }
            } else {
                String msg = jsonObject.optString("msg");
                ToastUtil.show(activity, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(activity, "登录失败，JSON解析错误。");
        }
    }

    /**
     * Returns whether a login may go ahead: true when the protocol row is hidden or the box is
     * ticked, otherwise shows a toast and returns false.
     */
    private boolean validateProtocol(){
        if (!privacyPolicyShown){
            return true;
        }
        if (protocolChecked) {
            return true;
        } else {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_uncheck_protocol"));
            return false;
        }
    }
}
