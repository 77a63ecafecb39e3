/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network;

import com.valrovan.sdk.common.base.network.tools.LinkedMultiValueMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Response headers (names normalised to "Ln-Request-Id" form) and the response code. */
public class Headers extends LinkedMultiValueMap<String, String> {

    private int mResponseCode;

    @Override
    public void add(String key, String value) {
        super.add(formatKey(key), value);
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getContentType() {
        return getFirstValue("Content-Type");
    }

    /** Each header as one entry, several values joined with ",". */
    public Map<String, String> toRequestHeaders() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : entrySet()) {
            StringBuilder value = new StringBuilder();
            for (String v : entry.getValue()) {
                if (value.length() > 0) value.append(',');
                value.append(v);
            }
            map.put(entry.getKey(), value.toString());
        }
        return map;
    }

    private static String formatKey(String key) {
        StringBuilder sb = new StringBuilder(key.length());
        boolean upper = true;
        for (char c : key.toCharArray()) {
            sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            upper = c == '-';
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ResponseCode=" + mResponseCode + " " + super.toString();
    }
}
