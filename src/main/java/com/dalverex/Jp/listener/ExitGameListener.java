/*
 * exitGame calls onConfirm when the player confirms and onCancel when they cancel.
 */
package com.dalverex.Jp.listener;

/**
 * 退出游戏回调
 */
public interface ExitGameListener {
    void onConfirm();

    void onCancel();
}
