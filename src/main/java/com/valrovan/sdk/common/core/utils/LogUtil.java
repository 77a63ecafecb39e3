/*
 * Routes SDK logging to android.util.Log under a default tag or a caller tag; a flag that can be
 * changed at runtime gates debug and info output.
 */
package com.valrovan.sdk.common.core.utils;

import android.util.Log;

/**
 * SDK 统一日志类。d/i 只在调试开关打开时输出，w/e 总是输出。
 * 其他 LogUtil/LogUtils 都委托到这里。
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "ValroVanSdk";
    /**
     * Volatile so a setDebug call on one thread is seen by logging on others; it starts false, so
     * d and i stay silent until enabled.
     */
    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
