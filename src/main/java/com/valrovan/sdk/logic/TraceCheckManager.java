package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;

import java.io.InputStream;
import java.util.Properties;

/**
 * 调用日志检查的开关：读取 ln_fusion_enable_debug
 */
public class TraceCheckManager {

    private static final String KEY_DEBUG = "ln_fusion_enable_debug";

    /**
     * Runs first in the SdkAgent constructor, before SdkAgent loads its properties, so the switch
     * is read here from ConfigWrapper when already set, else from the same asset files
     * (ln_version.properties overriding channel.properties).
     */
    public static void init(Activity activity) {
        String debug = ConfigWrapper.getInstance().get(KEY_DEBUG, null);
        if (debug == null) {
            Properties properties = new Properties();
            for (String name : new String[]{"channel.properties", "ln_version.properties"}) {
                try {
                    InputStream in = activity.getAssets().open(name);
                    properties.load(in);
                    in.close();
                } catch (Exception e) {
                    // 文件不存在时忽略
                }
            }
            debug = properties.getProperty(KEY_DEBUG, "false");
        }
        LNTraceCheckSDK.setEnable(Boolean.parseBoolean(debug.trim()));
    }
}
