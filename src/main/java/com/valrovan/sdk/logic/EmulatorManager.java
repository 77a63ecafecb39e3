/*
 * Gathers device facts into a string map and sends them through LNClsSDK.reportInfo under the
 * "device_info" key. The emulator and root checks come from AndroidUtil and are encoded as "1" or
 * "0"; the other values are Build fields and the screen size.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valrovan.sdk.common.cls.LNClsSDK;
import com.valrovan.sdk.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活后上报设备信息（模拟器、root、机型），走 CLS 日志
 */
public class EmulatorManager {

    public static final String DEVICE_INFO = "device_info";

    /**
     * Created lazily, once, with double-checked locking; volatile keeps the published instance
     * visible to other threads.
     */
    private static volatile EmulatorManager sInstance;

    private EmulatorManager() {
    }

    public static EmulatorManager getInstance() {
        if (sInstance == null) {
            synchronized (EmulatorManager.class) {
                if (sInstance == null) {
                    sInstance = new EmulatorManager();
                }
            }
        }
        return sInstance;
    }

    public void reportDeviceInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("is_emulator", AndroidUtil.isEmulator(activity) ? "1" : "0");
        dataMap.put("is_root", AndroidUtil.isDeviceRooted() ? "1" : "0");
        dataMap.put("brand", Build.BRAND);
        dataMap.put("model", Build.MODEL);
        dataMap.put("manufacturer", Build.MANUFACTURER);
        dataMap.put("hardware", Build.HARDWARE);
        dataMap.put("os_version", Build.VERSION.RELEASE);
        dataMap.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // Width by height in pixels, taken from the Activity's current display metrics, for
        // example "1080x2340".
        dataMap.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        LNClsSDK.reportInfo(DEVICE_INFO, dataMap);
    }
}
