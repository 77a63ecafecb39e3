/*
 * Reads host-set system properties by reflection on android.os.SystemProperties. These tell
 * whether the device is a cloud phone and, through AndroidUtil, supply its OAID and channel
 * string.
 */
package com.valrovan.sdk.util;

import java.lang.reflect.Method;

/**
 * 云手机环境识别。云手机宿主通过系统属性标明自己，并提供 OAID 与渠道串（见 AndroidUtil.getCloudOaid/getCloudHumeChannel）。
 */
public class CloudUtils {
    static final String PROP_CLOUD_PHONE = "ro.ln.cloud_phone";
    static final String PROP_CLOUD_OAID = "ro.ln.cloud_oaid";
    static final String PROP_CLOUD_CHANNEL = "ro.ln.cloud_channel";

    public static boolean isCloudPhone() {
        String v = getSystemProperty(PROP_CLOUD_PHONE);
        // Accepts "1", or "true" in any case; an empty or any other value means not a cloud phone.
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /** android.os.SystemProperties.get，取不到时返回 ""。 */
    static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
