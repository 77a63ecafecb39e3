/*
 * Decodes a root_domain value: Base64 twice, each time reading the bytes as UTF-8, then parses the
 * resulting JSON object into a flat key/value map. Every failure is absorbed, and the caller gets
 * "" or an empty map instead of an exception.
 */
package com.valrovan.sdk.common.domain;

import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 域名解码工具。
 */
final class DomainCodec {

    private DomainCodec() {
    }

    /**
     * 双层 Base64 解码。
     */
    static String decodeDoubleBase64(String base64Text) {
        try {
            // NO_WRAP is the flag on both decode steps.
            String first = new String(Base64.decode(base64Text, Base64.NO_WRAP), "UTF-8");
            return new String(Base64.decode(first, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            // Any failure in either step, such as invalid Base64, gives "".
            return "";
        }
    }

    /**
     * 解码 root_domain 字段为 Map<String, String>。
     *
     * @param rawDomain 原始 root_domain 值
     * @return 键值对 Map，解码失败或为空时返回空 Map
     */
    static Map<String, String> decodeDomainMap(String rawDomain) {
        Map<String, String> result = new HashMap<>();
        String json = decodeDoubleBase64(rawDomain);
        // Undecodable input ends here with an empty map, and no JSON parsing is tried.
        if (json == null || json.isEmpty()) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into their text, so nested values become JSON
                // strings rather than maps.
                result.put(key, obj.optString(key, ""));
            }
        } catch (Exception ignored) {
        }
        // If the JSON does not parse, the map is returned empty.
        return result;
    }
}
