/*
 * Parses decimal text into an int, with a fallback default.
 */
package com.valrovan.sdk.common.core.utils;

public class Numeric {

    /** 十进制文本转 int，为空或无法解析时返回 def。 */
    public static int convertToNumber(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            // Trimming accepts " 42 " as 42, while "4.2" or "3000000000" (past the int range)
            // return def.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
