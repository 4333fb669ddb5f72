/*
 * Called through CallbackManager's onInitSuccess and onInitFailed; onFailed carries no reason.
 */
package com.dalverex.Jp.listener;

/**
 * SDK初始化回调
 */
public interface InitListener {
    void onSuccess();

    void onFailed();
}
