/*
 * Null-safe checks: isBlank trims first, so "  " is blank but not empty.
 */
package com.valrovan.sdk.util;

public class StringUtils {

    /** null 或长度为 0 */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** null、空串或只含空白 */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
