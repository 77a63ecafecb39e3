/*
 * Holds process-wide string settings in one shared, ConcurrentHashMap-backed instance; reads fall
 * back to a caller default.
 */
package com.valrovan.sdk.common.core.base.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内字符串配置表（单例）。
 */
public class ConfigWrapper {
    private static final ConfigWrapper INSTANCE = new ConfigWrapper();
    private final ConcurrentHashMap<String, String> mConfig = new ConcurrentHashMap<>();

    private ConfigWrapper() {
    }

    public static ConfigWrapper getInstance() {
        return INSTANCE;
    }

    public String get(String key, String def) {
        String value = key == null ? null : mConfig.get(key);
        return value != null ? value : def;
    }

    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        // ConcurrentHashMap rejects null values, so a null value removes the key, and a later get
        // returns the caller's default for it.
        if (value == null) {
            mConfig.remove(key);
        } else {
            mConfig.put(key, value);
        }
    }
}
