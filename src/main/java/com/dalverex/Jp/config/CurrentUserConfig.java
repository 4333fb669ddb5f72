/*
 * Singleton with the logged-in user's uid, sign, access token, real flag, login type and user
 * name. RequestHelper reads uid and token into every request, CallbackManager stores the login
 * type when a login finishes, and clear runs on logout. After clear, requests go out with an empty
 * uid and token.
 */
package com.dalverex.Jp.config;

/**
 * 当前登录用户信息
 */
public class CurrentUserConfig {

    private volatile static CurrentUserConfig instance = null;

    private String uid = "";
    private String sign = "";
    private String accessToken = "";
    private boolean real = false;
    /** 1 phone-code login, 2 phone-password login, 3 TapTap login, 0 none */
    private int loginType = 0;
    private String userName = "";

    private CurrentUserConfig() {
    }

    public static CurrentUserConfig getInstance() {
        if (CurrentUserConfig.instance == null) {
            synchronized (CurrentUserConfig.class) {
                if (CurrentUserConfig.instance == null) {
                    CurrentUserConfig.instance = new CurrentUserConfig();
                }
            }
        }
        return CurrentUserConfig.instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isReal() {
        return real;
    }

    public void setReal(boolean real) {
        this.real = real;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 登出时清空
     */
    public void clear() {
        // Resets every field to its initial value, so a cleared config looks the same as a fresh
        // one, including loginType 0.
        uid = "";
        sign = "";
        accessToken = "";
        real = false;
        loginType = 0;
        userName = "";
    }
}
