/*
 * Wraps another ThirdAssistPlatform and forwards every abstract and overridable method to it with
 * the same arguments. A subclass can override chosen methods to add behaviour and call super to
 * keep the delegation. getTag and getBase are final, so the tag always comes from the wrapped
 * platform. The constructor rejects null, so every forwarded call has a target.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.sdk.vo.InitResult;

import java.util.Objects;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 此包装类可用于主渠道初始化策略中初始化分包子渠道, 用于对子渠道的方法调用进行增强.
 *
 */
public class ThirdAssistPlatformWrapper extends ThirdAssistPlatform {

    /**
     * Set only in the constructor and never reassigned in this class.
     */
    private ThirdAssistPlatform mBase;

    public ThirdAssistPlatformWrapper(ThirdAssistPlatform base) {
        // Fails at construction with a NullPointerException carrying this message, rather than on
        // the first forwarded call.
        Objects.requireNonNull(base, "Base assist platform cannot be null");
        mBase = base;
    }

    /**
     * Final, so subclasses cannot hide the wrapped instance; callers can use it to reach the inner
     * platform, including through nested wrappers.
     */
    public final ThirdAssistPlatform getBase() {
        return mBase;
    }

    /**
     * Final, so even a subclass reports the wrapped platform's tag in logs.
     */
    @Override
    public final String getTag() {
        return mBase.getTag();
    }

    @Override
    public void init(Activity activity, Properties initConfig) {
        mBase.init(activity, initConfig);
    }

    @Override
    public void onLogin(Activity activity, String... extra) {
        // The varargs array is passed on as the same array, not repacked.
        mBase.onLogin(activity, extra);
    }

    @Override
    public void onLogout(Activity activity, String... extra) {
        mBase.onLogout(activity, extra);
    }

    @Override
    public void onCollectData(Activity activity, JSONObject data) {
        mBase.onCollectData(activity, data);
    }

    @Override
    public void onExit(Activity activity) {
        mBase.onExit(activity);
    }

    @Override
    public void onPay(Activity activity, JSONObject data) {
        mBase.onPay(activity, data);
    }

    @Override
    public void onCreate(Activity activity) {
        mBase.onCreate(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mBase.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mBase.onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mBase.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mBase.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mBase.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        mBase.onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mBase.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBase.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The base class gives this method an empty default, but forwarding it means the wrapped
     * platform's own override still runs.
     */
    @Override
    public void onInitCompleted(InitResult initResult) {
        mBase.onInitCompleted(initResult);
    }

    /**
     * Forwarded like the other optional hooks, so permission results reach the wrapped platform.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mBase.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * invokeMethod and reportMethod are empty in the base class; forwarding keeps the wrapped
     * platform's handling of these calls.
     */
    @Override
    public void invokeMethod(Activity activity, String methodName, String params) {
        mBase.invokeMethod(activity, methodName, params);
    }

    @Override
    public void reportMethod(Activity activity, String methodName, String params) {
        mBase.reportMethod(activity, methodName, params);
    }
}
