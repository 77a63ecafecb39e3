/*
 * Converts UTF-8 text to and from Base64 on Android, encoding without line breaks; decodeString2
 * normalises its input, reuses decodeString and turns failures into "".
 */
package com.valrovan.sdk.common.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 与 UTF-8 文本互转（无换行）。
 */
public class Base64CoderUtil {

    public static String encodeString(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** 标准 Base64 解码为 UTF-8 文本；输入非法时抛 IllegalArgumentException。 */
    public static String decodeString(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** 宽松解码：去空白，兼容 URL-safe 字母表与缺省填充；空值或非法输入返回 ""。 */
    public static String decodeString2(String base64) {
        if (base64 == null) {
            return "";
        }
        // Mapping '-' to '+' and '_' to '/' lets URL-safe input such as "ab-_" reach the standard
        // decoder as "ab+/".
        String s = base64.trim().replace('-', '+').replace('_', '/');
        try {
            return decodeString(s);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
