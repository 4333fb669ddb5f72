/*
 * Registered by setGlobalLogoutListener; DalverexSDK.logout reports code 1 with "logout".
 */
package com.dalverex.Jp.listener;

/**
 * 登出回调 (全局)
 */
public interface LogoutListener {
    void onLogout(int code, String msg);
}
