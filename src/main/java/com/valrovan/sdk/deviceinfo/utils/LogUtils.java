/*
 * Sends errors to LogUtil.e under the "LNDeviceInfo" tag; these are logged even with debug off.
 */
package com.valrovan.sdk.deviceinfo.utils;

public class LogUtils {
    private static final String TAG = "LNDeviceInfo";

    public static void e(String msg) {
        com.valrovan.sdk.common.core.utils.LogUtil.e(TAG, msg);
    }
}
