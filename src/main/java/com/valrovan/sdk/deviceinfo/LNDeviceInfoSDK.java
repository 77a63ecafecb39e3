/*
 * Exposes the device unique id and the OAID. onActivityCreate stores the application context and
 * computes the id once through AndroidUtil.getUniqueID, and deviceUniqueId returns that cached
 * value afterwards. oaid forwards to OaidGetterHelper with the same stored context. The id, when
 * first computed, and each OAID are logged while the log switch, on by default, is set.
 */
package com.valrovan.sdk.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valrovan.sdk.oaid.OaidGetterHelper;
import com.valrovan.sdk.util.AndroidUtil;

/**
 * 设备信息：设备唯一 id 与 OAID
 */
public class LNDeviceInfoSDK {

    private static final String TAG = "LNDeviceInfoSDK";

    private static Context sContext;
    private static String sUniqueId;
    private static boolean sLogOn = true;

    public interface OAIDGetterListener {
        void onOAIDResult(String oaid);
    }

    public static void setLogOn(boolean logOn) {
        sLogOn = logOn;
    }

    public static void onActivityCreate(Activity activity) {
        sContext = activity.getApplicationContext();
        deviceUniqueId();
    }

    /**
     * 与 AndroidUtil.getUniqueID 同一个 id；未调用 onActivityCreate 前返回空串
     */
    public static synchronized String deviceUniqueId() {
        // The fill is synchronized and lazy: the id is computed only while it is uncached and a
        // context exists, so later onActivityCreate calls reuse the first id.
        if (sUniqueId == null && sContext != null) {
            sUniqueId = AndroidUtil.getUniqueID(sContext);
            if (sLogOn) {
                Log.i(TAG, "deviceUniqueId: " + sUniqueId);
            }
        }
        return sUniqueId == null ? "" : sUniqueId;
    }

    public static void oaid(final OAIDGetterListener listener) {
        OaidGetterHelper.getOaid(sContext, new OaidGetterHelper.OaidGetterListener() {
            @Override
            public void callback(String oaid) {
                if (sLogOn) {
                    Log.i(TAG, "oaid: " + oaid);
                }
                if (listener != null) {
                    listener.onOAIDResult(oaid);
                }
            }
        });
    }
}
