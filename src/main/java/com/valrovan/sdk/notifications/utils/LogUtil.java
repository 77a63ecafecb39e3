/*
 * Routes notification-center logs through the core LogUtil under one fixed tag, so the debug
 * switch in init also switches the core SDK's own debug logs.
 */
package com.valrovan.sdk.notifications.utils;

/**
 * 消息中心日志，委托 com.valrovan.sdk.common.core.utils.LogUtil（固定 TAG）。
 */
public class LogUtil {
    /**
     * Every message from this class is logged under this tag.
     */
    private static final String TAG = "LNNotifications";

    /** 打开/关闭 d、i 级日志（与 SDK 共用一个开关） */
    public static void init(boolean debug) {
        com.valrovan.sdk.common.core.utils.LogUtil.setDebug(debug);
    }

    public static void d(String msg) {
        com.valrovan.sdk.common.core.utils.LogUtil.d(TAG, msg);
    }

    public static void i(String msg) {
        com.valrovan.sdk.common.core.utils.LogUtil.i(TAG, msg);
    }

    public static void w(String msg) {
        com.valrovan.sdk.common.core.utils.LogUtil.w(TAG, msg);
    }

    public static void e(String msg) {
        com.valrovan.sdk.common.core.utils.LogUtil.e(TAG, msg);
    }
}
