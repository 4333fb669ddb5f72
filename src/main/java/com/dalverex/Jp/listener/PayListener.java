/*
 * Receives pay results through CallbackManager; only a failure carries a numeric code.
 */
package com.dalverex.Jp.listener;

/**
 * 支付回调
 */
public interface PayListener {
    void onSuccess(String msg);

    void onFailed(int code, String msg);
}
