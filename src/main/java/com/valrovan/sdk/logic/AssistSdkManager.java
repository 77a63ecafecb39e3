/*
 * Loads helper SDK plugins named in the app manifest and fans every game event out to them. The
 * Context constructor runs load, which turns each meta-data value under a key with the assist
 * prefix into a ThirdAssistPlatform instance stored by its tag; setWrapper can add or replace
 * entries later. Each forwarding method first writes a trace entry through LNTraceCheckSDK, then
 * calls the same-named hook on every stored platform in HashMap iteration order, so no order
 * between plugins is guaranteed. getInstance keeps one shared instance built on its first call.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.InitResult;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 自动加载第三方辅助SDK
 */
public class AssistSdkManager {
    private static final String TAG = "AssistSdkManager";

    //被加载的SDK需要用ln_assist_sdk.包名过滤
    private static final String ASSIST_PACKAGE = "ln_assist_sdk.";
    /**
     * Created on the first getInstance call; the Context passed on later calls is not used.
     */
    private static AssistSdkManager sInstance;
    /**
     * Keyed by each platform's getTag(), so a second platform with the same tag replaces the
     * first, whether it comes from load or setWrapper.
     */
    private Map<String, ThirdAssistPlatform> mPlatforms = new HashMap<String, ThirdAssistPlatform>();

    /**
     * Only the first call's context drives load; later calls return the same object without
     * reloading, and instances made through the public constructors are not seen here.
     */
    public static AssistSdkManager getInstance(Context context) {
        LogUtil.e(TAG, "getInstance");
        if (sInstance == null) {
            sInstance = new AssistSdkManager(context);
        }
        return sInstance;
    }

    /**
     * Starts with no platforms; entries can then only arrive through setWrapper.
     */
    public AssistSdkManager() {
    }

    public AssistSdkManager(Context context) {
        load(context);
    }

    /**
     * Returns null for a tag that was never stored.
     */
    public ThirdAssistPlatform getPlatform(String tag) {
        return mPlatforms.get(tag);
    }

    /**
     * 检查指定tag的SDK是否存在
     *
     * @param tag
     * @return
     */
    public boolean containsPlatform(String tag) {
        return mPlatforms.containsKey(tag);
    }

    /**
     * The wrapper is stored as a ThirdAssistPlatform, so from then on it also receives every
     * forwarded event.
     */
    public void setWrapper(String tag, ThirdAssistPlatformWrapper wrapper) {
        mPlatforms.put(tag, wrapper);
    }

    /**
     * Every platform receives the same Properties object; with no platforms only the trace entry
     * is written.
     */
    public void init(Activity activity, Properties props) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "init", "初始化");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.init(activity, props);
        }
    }

    public void onLogin(Activity activity, String... account) {
        // Arrays.toString shows accounts "a","b" as [a, b] and a null array as null.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onLogin", "登录成功：" + Arrays.toString(account));
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onLogin(activity, account);
        }
    }

    public void onLogout(Activity activity, String... account) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onLogout", "退出账号：" + Arrays.toString(account));
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onLogout(activity, account);
        }
    }

    public void onCollectData(Activity activity, JSONObject jsonObject) {
        // jsonObject.toString() runs for the trace before any platform is called, so a null object
        // throws NullPointerException here and no platform sees the event; onPay behaves the same.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onCollectData", "收集游戏角色信息：" + jsonObject.toString());
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onCollectData(activity, jsonObject);
        }
    }

    public void onExit(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onExit", "退出游戏");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onExit(activity);
        }
    }

    public void onPay(Activity activity, JSONObject jsonObject) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onPay", "支付成功：" + jsonObject.toString());
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onPay(activity, jsonObject);
        }
    }

    /**
     * This and the lifecycle forwarders after it up to onRestart keep no state of their own, so
     * they reach the platforms only when the host activity calls them from its matching callbacks.
     */
    public void onCreate(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onCreate", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onCreate(activity);
        }
    }

    public void onStop(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onStop", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onDestroy", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onDestroy(activity);
        }
    }

    public void onResume(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onResume", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onPause", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onPause(activity);
        }
    }

    public void onStart(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onStart", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onRestart", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onRestart(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        // No Activity is passed in, so the trace uses FusionSdkContext.initContext;
        // onActivityResult and onRequestPermissionsResult do the same.
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.STAT_SDK_LOG, "onNewIntent", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.STAT_SDK_LOG, "onActivityResult", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.STAT_SDK_LOG, "onRequestPermissionsResult", "");
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void invokeMethod(Activity activity, String method, String params) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "invokeMethod", "执行第三方SDK方法-->method:" + method + ",params:" + params);
        // Not routed by tag: every platform gets the method name and params unchanged.
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.invokeMethod(activity, method, params);
        }
    }

    public void reportMethod(Activity activity, String method, String params) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "reportMethod", "星禾事件上报统计SDK-->method:" + method + ",params:" + params);
        // Broadcast in the same way as invokeMethod, but to each platform's reportMethod hook.
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.reportMethod(activity, method, params);
        }
    }


    public void onInitCompleted(Activity activity, InitResult initResult) {
        // Platforms get only the InitResult, not the activity; getWatermark() is read for the
        // trace first, so a null result throws before any platform is called.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onInitCompleted", "融合初始化完成，watermark=" + initResult.getWatermark());
        for (ThirdAssistPlatform platform : mPlatforms.values()) {
            platform.onInitCompleted(initResult);
        }
    }

    /**
     * 从AndroidManifest.xml文件里面读取meta-data，其中以ln_assist_sdk.开头的key对应的值是一个类名，
     * 通过反射的方式实例化继承ThirdAssistPlatform的类，后续对其操作
     *
     * @param context 上下文对象
     */
    private void load(Context context) {
        try {
            // GET_META_DATA is needed, or ApplicationInfo.metaData is not filled in.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data at all has no assist platforms.
            if (appInfo.metaData == null) return;
            for (String key : appInfo.metaData.keySet()) {
                // Only keys with the prefix count, e.g. a key "ln_assist_sdk.stat" whose value is
                // a class name; all other keys are skipped.
                if (!key.startsWith(ASSIST_PACKAGE)) continue;
                // Bundle.getString gives null for a non-string value, and Class.forName(null) then
                // throws a NullPointerException that none of the catches below handle. A missing
                // class ends the whole loop in its catch, so keys after it are not loaded while
                // platforms already stored remain.
                Class<?> cl = Class.forName(appInfo.metaData.getString(key));
                LogUtil.e(TAG, appInfo.metaData.getString(key));
                // A class that does not implement ThirdAssistPlatform is passed over without an
                // error.
                if (!ThirdAssistPlatform.class.isAssignableFrom(cl)) continue;
                // Needs an accessible no-argument constructor; otherwise InstantiationException or
                // IllegalAccessException ends the loop as a missing class does.
                ThirdAssistPlatform platform = (ThirdAssistPlatform) cl.newInstance();
                // The map key is the instance's tag, not the meta-data key, so two keys naming
                // classes with the same tag leave only one of them.
                mPlatforms.put(platform.getTag(), platform);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every class name in the app's own dex file and keeps those whose name starts with the
     * assist prefix and that implement ThirdAssistPlatform; here the prefix is tested on class
     * names, while load tests it on meta-data keys. A class that fails to load is skipped with
     * nothing logged, and nothing is instantiated or stored.
     */
    private List<Class<?>> getAssistClasses(Context context) throws IOException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        DexFile df = new DexFile(context.getPackageCodePath());
        for (Enumeration<String> iter = df.entries(); iter.hasMoreElements(); ) {
            String className = iter.nextElement();
            if (className.startsWith(ASSIST_PACKAGE)) {
                try {
                    Class<?> cl = Class.forName(className);
                    if (ThirdAssistPlatform.class.isAssignableFrom(cl)) {
                        classes.add(cl);
                    }
                } catch (Exception e) {
                }
            }
        }
        return classes;
    }
}
