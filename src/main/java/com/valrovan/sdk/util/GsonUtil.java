/*
 * Singleton whose parse builds an object of the given class from a JSON string by calling the
 * common-core GsonUtil. Note that the argument order is swapped for that call.
 */
package com.valrovan.sdk.util;

/**
 * 见 common.core.utils.GsonUtil（共用同一个 Gson）。
 */
public class GsonUtil {
    private static final GsonUtil INSTANCE = new GsonUtil();

    protected GsonUtil() {
    }

    public static GsonUtil getInstance() {
        return INSTANCE;
    }

    public <T> T parse(Class<T> clazz, String json) {
        return com.valrovan.sdk.common.core.utils.GsonUtil.getInstance().toJsonBean(json, clazz);
    }
}
