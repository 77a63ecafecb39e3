/*
 * Shows queued popups one at a time, in arrival order. showNext takes the head only when nothing
 * is current and gives it a fresh token. It also gives it an onClosed callback that, while its
 * token is still current, frees the slot and shows the next popup. clear empties the queue and
 * resets the slot, which makes any outstanding onClosed stale.
 */
package com.valrovan.sdk.notifications.manager;

import android.app.Dialog;

import java.util.LinkedList;

/**
 * 弹窗队列：同一时间只显示一个弹窗（或动画页），当前的关闭后再显示下一个。
 * 只在主线程使用（长连接回调、弹窗关闭回调都在主线程）。
 */
public class DialogQueueManager {

    /**
     * 一个待显示的弹窗
     */
    public interface PopupTask {
        /**
         * 显示弹窗，关闭后调用一次 onClosed。
         *
         * @return 显示出来的 Dialog（clear 时用来关闭它）；动画页等非 Dialog 返回 null
         */
        Dialog show(Runnable onClosed);
    }

    private static volatile DialogQueueManager instance;

    private final LinkedList<PopupTask> queue = new LinkedList<>();
    /** 当前显示中的弹窗的标记，null 表示空闲 */
    private Object current;
    /**
     * Kept only so clear can dismiss it; null for popups that are not dialogs.
     */
    private Dialog currentDialog;

    public static DialogQueueManager getInstance() {
        if (instance == null) {
            synchronized (DialogQueueManager.class) {
                if (instance == null) {
                    instance = new DialogQueueManager();
                }
            }
        }
        return instance;
    }

    private DialogQueueManager() {
    }

    public void enqueue(PopupTask task) {
        queue.add(task);
        // Shows the task at once only when idle; otherwise it waits its turn.
        showNext();
    }

    private void showNext() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        PopupTask task = queue.poll();
        final Object token = new Object();
        current = token;
        Runnable onClosed = new Runnable() {
            @Override
            public void run() {
                // 过期的关闭回调（clear 之后或重复回调）不再推进队列
                if (current != token) {
                    return;
                }
                current = null;
                currentDialog = null;
                showNext();
            }
        };
        try {
            Dialog dialog = task.show(onClosed);
            // If show already ran onClosed synchronously, e.g. because its activity was gone, the
            // token no longer matches and the returned dialog is not recorded.
            if (current == token) {
                currentDialog = dialog;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A show that throws counts as closed, so the queue does not stall.
            onClosed.run();
        }
    }

    /**
     * 丢弃排队中的弹窗并关闭正在显示的弹窗
     */
    public void clear() {
        queue.clear();
        Dialog dialog = currentDialog;
        // The slot is freed before dismissing, so the dismissal's own onClosed finds a mismatched
        // token and does not start a later popup.
        current = null;
        currentDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
