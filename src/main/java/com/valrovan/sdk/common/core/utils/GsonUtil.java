/*
 * Shares one Gson instance that maps JSON text onto a requested class, through the single static
 * object returned by getInstance.
 */
package com.valrovan.sdk.common.core.utils;

import com.google.gson.ln.Gson;

/**
 * Gson（重定位包 com.google.gson.ln）单例，解析异常原样抛出。
 */
public class GsonUtil {
    private static final GsonUtil INSTANCE = new GsonUtil();
    private final Gson mGson = new Gson();

    protected GsonUtil() {
    }

    public static GsonUtil getInstance() {
        return INSTANCE;
    }

    public <T> T toJsonBean(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }
}
