/*
 * Holds one process-wide signing key, read from the "adbind_sign_key" field of the advert.json
 * asset and Base64-decoded before being kept. load fills it and getSignKey returns it. Until a
 * load finds a non-empty key the field stays null, and callers treat that as a missing key.
 */
package com.valrovan.sdk.advert;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.sdk.common.core.utils.Base64CoderUtil;
import com.valrovan.sdk.common.core.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 广告归因配置单例（只读）
 * 从 assets/advert.json 加载签名密钥。
 * 在 {@link AdvertPlatform#init} 阶段加载，供签名计算使用。
 */
public class AdvertConfig {

    private static final String TAG = "AdvertConfig";
    private static final String ASSETS_FILE = "advert.json";

    /**
     * Volatile lets the double-checked null test in getInstance see a fully built instance without
     * taking the lock.
     */
    private static volatile AdvertConfig sInstance;

    private String signKey;

    private AdvertConfig() {
    }

    public static AdvertConfig getInstance() {
        if (sInstance == null) {
            synchronized (AdvertConfig.class) {
                if (sInstance == null) {
                    sInstance = new AdvertConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * 从 assets/advert.json 加载配置（已加载到密钥后不再重复加载）
     */
    public void load(Context context) {
        // Only a non-empty key stops reloading; a failed or empty load leaves it null, so a later
        // load retries.
        if (!TextUtils.isEmpty(signKey)) {
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSETS_FILE)));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing tolerates because line
                // breaks are only whitespace there.
                json.append(line);
            }
            br.close();

            JSONObject jsonObject = new JSONObject(json.toString());
            String encodedKey = jsonObject.optString("adbind_sign_key", "");
            // An absent or empty field leaves the current key untouched instead of storing a
            // decoded empty string.
            if (!TextUtils.isEmpty(encodedKey)) {
                signKey = Base64CoderUtil.decodeString(encodedKey);
            }
            LogUtil.d(TAG, "config loaded, sign_key=" + (TextUtils.isEmpty(signKey) ? "empty" : "***"));
        } catch (Exception e) {
            // Any read, parse or decode error is logged and swallowed, leaving the key as it was.
            LogUtil.e(TAG, "load config failed: " + e.getMessage());
        }
    }

    public String getSignKey() {
        return signKey;
    }
}
