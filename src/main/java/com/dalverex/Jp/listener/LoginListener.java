/*
 * Gets uid and sign on success, for both normal and bind login, or a message on failure.
 */
package com.dalverex.Jp.listener;

/**
 * 登录回调
 */
public interface LoginListener {
    void onSuccess(String uid, String sign);

    void onFailed(String message);
}
