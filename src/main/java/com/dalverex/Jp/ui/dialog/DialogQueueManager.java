/*
 * Serialises dialogs so that only one queued dialog is on screen at a time. addDialog appends a
 * task and calls showNext, which shows the head of the FIFO queue only while the showing flag is
 * false. Each queued dialog must call onDialogDismissed from its dismiss so the flag clears and
 * the next one appears. onDestroy drops everything waiting and closes the current dialog.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Dialog;

import com.dalverex.Jp.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 弹窗队列管理器
 * 用于管理多个弹窗的显示顺序，确保弹窗按顺序显示，避免同时弹出
 */
public class DialogQueueManager {
    private static final String TAG = "DialogQueueManager";

    /**
     * One queued entry; its timestamp is recorded at enqueue time but is not read here.
     */
    public static class DialogTask {
        public Dialog dialog;
        public String tag;
        public long timestamp;

        public DialogTask(Dialog dialog, String tag, long timestamp) {
            this.dialog = dialog;
            this.tag = tag;
            this.timestamp = timestamp;
        }
    }

    private static volatile DialogQueueManager instance;
    /**
     * The queue is guarded by its own monitor, while the showing flag and the current reference
     * are read and written outside it.
     */
    private final Queue<DialogTask> queue = new LinkedList<>();
    private boolean showing = false;
    /**
     * Held weakly so the singleton does not keep a closed dialog and its activity alive; onDestroy
     * is its only reader.
     */
    private WeakReference<Dialog> currentDialogRef;

    private DialogQueueManager() {
    }

    /**
     * 获取单例实例
     */
    public static DialogQueueManager getInstance() {
        // Double-checked locking: the volatile field lets the lock-free first check see a fully
        // built instance.
        if (instance == null) {
            synchronized (DialogQueueManager.class) {
                if (instance == null) {
                    instance = new DialogQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加弹窗到队列并尝试显示
     *
     * @param dialog 要显示的弹窗
     * @param tag    弹窗标识
     */
    public void addDialog(Dialog dialog, String tag) {
        if (dialog == null) {
            return;
        }

        DialogTask task = new DialogTask(dialog, tag, System.currentTimeMillis());

        synchronized (queue) {
            queue.offer(task);
            Logger.d(TAG, "添加弹窗到队列: " + tag + ", 当前队列大小: " + queue.size());
        }

        // 尝试显示下一个弹窗
        showNext();
    }

    /**
     * 显示队列中的下一个弹窗
     */
    private void showNext() {
        // 如果已经有弹窗在显示，不执行
        if (showing) {
            return;
        }

        DialogTask task;
        synchronized (queue) {
            task = queue.poll();
        }

        if (task == null) {
            Logger.w(TAG, "队列为空，无需显示");
            return;
        }

        try {
            // 检查弹窗是否仍然有效
            Dialog dialog = task.dialog;
            if (dialog == null || dialog.getContext() == null) {
                Logger.w(TAG, "弹窗已失效，跳过: " + task.tag);
                return;
            }

            currentDialogRef = new WeakReference<>(dialog);
            // showing is set only after show() returns, so a show() that throws leaves it false
            // and the catch moves on to the following task.
            dialog.show();
            showing = true;

            Logger.d(TAG, "显示弹窗: " + task.tag + ", 队列剩余: " + queue.size());
        } catch (Exception e) {
            showing = false;
            // 继续显示下一个
            showNext();
        }
    }

    /**
     * 当前弹窗被关闭时调用
     * 该方法应该在弹窗的 dismiss() 中被调用
     */
    public void onDialogDismissed() {
        Logger.d(TAG, "弹窗关闭");
        // Clearing the flag before showNext is what lets the next task through; with an empty
        // queue this only logs a warning.
        showing = false;
        currentDialogRef = null;
        showNext();
    }

    /**
     * 清空队列并关闭当前弹窗
     */
    public void onDestroy() {
        synchronized (queue) {
            // The queue is emptied first because a queued dialog's dismiss calls
            // onDialogDismissed, whose showNext then finds nothing left to show.
            queue.clear();
        }
        if (currentDialogRef != null) {
            Dialog dialog = currentDialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        showing = false;
        currentDialogRef = null;
        Logger.d(TAG, "清空所有弹窗");
    }
}
