/*
 * Forwards Base64 text encoding to the shared core Base64CoderUtil.
 */
package com.valrovan.sdk.notifications.utils;

public class Base64CoderUtil {

    /** UTF-8 文本转 Base64，无换行 */
    public static String encodeString(String text) {
        return com.valrovan.sdk.common.core.utils.Base64CoderUtil.encodeString(text);
    }
}
