/*
 * Stores the protocol version and address that initialization hands down, through a lazily created
 * process-wide instance that writes them with PreferencesHelper into the "protocol" preferences
 * file.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.util.PreferencesHelper;

/**
 * 用户协议：保存初始化下发的协议版本和地址（SharedPreferences 文件 "protocol"）
 */
public class ProtocolManager {

    private static final String PREFS = "protocol";
    private static final String KEY_REMOTE_VERSION = "remote_version";
    private static final String KEY_REMOTE_URL = "remote_url";

    private static volatile ProtocolManager sInstance;

    private ProtocolManager() {
    }

    public static ProtocolManager getInstance() {
        if (sInstance == null) {
            synchronized (ProtocolManager.class) {
                if (sInstance == null) {
                    sInstance = new ProtocolManager();
                }
            }
        }
        return sInstance;
    }

    public void saveRemoteVersion(Context context, String version, String url) {
        PreferencesHelper helper = new PreferencesHelper(context, PREFS);
        // A null version or url is stored as an empty string, so both keys are written on every
        // call.
        helper.setString(KEY_REMOTE_VERSION, version == null ? "" : version);
        helper.setString(KEY_REMOTE_URL, url == null ? "" : url);
    }
}
