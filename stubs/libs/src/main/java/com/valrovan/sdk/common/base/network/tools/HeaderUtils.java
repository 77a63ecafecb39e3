/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network.tools;

public class HeaderUtils {

    /** Reads {@code key} from a header value such as "text/html; charset=utf-8". */
    public static String parseHeadValue(String content, String key, String defaultValue) {
        if (content != null) {
            for (String part : content.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    String value = part.substring(eq + 1).trim();
                    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
