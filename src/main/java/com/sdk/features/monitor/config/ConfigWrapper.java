/*
 * Holds the SDK configuration as strings keyed by the int constants below, in one shared instance.
 * The put overloads store booleans as "1" or "0" and ints as decimal text. The typed getters read
 * values back and substitute defaults. NetworkAPI reads the host URL, app id, device id and user
 * id from here while building a request, so those keys need to be put before a request is built.
 */
package com.sdk.features.monitor.config;

import android.text.TextUtils;
import android.util.SparseArray;

import com.valrovan.sdk.common.core.utils.Numeric;

/**
 * 配置
 */
public class ConfigWrapper {

    public static final int HOST_URL = 1; // Host URL

    public static final int APP_ID = 3; // 应用ID
    public static final int GAME_ID = 4; // 游戏ID
    public static final int CAMPAIGN = 5; // 渠道编号
    public static final int PACKAGE_VERSION = 6; // 版本号

    public static final int UUID = 7; // 设备唯一ID
    public static final int LN_UID = 8; // 用户ID（备用）
    public static final int FU_UID = 9; // CP的用户ID（备用）

    /**
     * Every read and write locks on this instance, so the SparseArray, which is not thread-safe,
     * is only touched while that lock is held.
     */
    private final SparseArray<String> mMap = new SparseArray<>();

    private ConfigWrapper() {

    }

    public static ConfigWrapper getInstance() {
        return ConfigWrapperHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so a single
     * instance is created without explicit locking.
     */
    private static class ConfigWrapperHolder {
        private static final ConfigWrapper INSTANCE = new ConfigWrapper();
    }

    public void put(int key, boolean value) {
        synchronized (this) {
            mMap.put(key, value ? "1" : "0");
        }
    }

    public void put(int key, int value) {
        synchronized (this) {
            mMap.put(key, value + "");
        }
    }

    public void put(int key, String value) {
        synchronized (this) {
            // A null or empty value is stored as "". A key put this way then reads back as "",
            // while a key that was never put reads back as null.
            if (TextUtils.isEmpty(value)) {
                mMap.put(key, "");
            } else {
                mMap.put(key, value);
            }
        }
    }

    public String get(int key) {
        synchronized (this) {
            return mMap.get(key);
        }
    }

    public String getUuid() {
        String uuid = get(UUID);
        return !TextUtils.isEmpty(uuid) ? uuid : "";
    }

    public int getPackageVersion() {
        String packageVersion = get(PACKAGE_VERSION);
        // The stored text is passed to Numeric.convertToNumber with 0 as the fallback.
        return Numeric.convertToNumber(packageVersion, 0);
    }

    public String getCampaign() {
        String campaign = get(CAMPAIGN);
        return !TextUtils.isEmpty(campaign) ? campaign : "";
    }

    public int getAppId() {
        String appId = get(APP_ID);
        return Numeric.convertToNumber(appId, 0);
    }

    public int getGameId() {
        String gameId = get(GAME_ID);
        return Numeric.convertToNumber(gameId, 0);
    }

    public String getLnUid() {
        String lnUid = get(LN_UID);
        // An unset or empty user id falls back to "0", whereas uuid and campaign fall back to "".
        return !TextUtils.isEmpty(lnUid) ? lnUid : "0";
    }

    public String getFuUid() {
        String fuUid = get(FU_UID);
        return !TextUtils.isEmpty(fuUid) ? fuUid : "0";
    }

    public String getHostUrl() {
        // Returns the raw stored value, which is null if the key was never put. NetworkAPI.getUrl
        // calls endsWith on this value directly.
        return get(HOST_URL);
    }

}
