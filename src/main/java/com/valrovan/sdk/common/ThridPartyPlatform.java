/*
 * Base class through which a channel platform plugs its init, login, logout, exit, role reporting,
 * payment and mobile verification into the SDK. Subclasses must supply the abstract operations,
 * and results go back through the CallbackHandler listeners passed in. The non-abstract query
 * methods return null or empty strings by default, and isRealNameAndCanCharge reports that
 * charging is allowed. Every lifecycle and result callback is an empty method to override as
 * needed.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

/**
 * 渠道平台(登录/支付)的基类
 * <p>
 * 由 SdkAgent 按 manifest meta-data ln_platform_sdk.default_platform / ln_platform_sdk.thirdparty_platform
 * 反射创建, 需有 public 无参构造
 */
public abstract class ThridPartyPlatform {

    /**
     * Callback through which a platform answers whether the user may pay.
     */
    public interface ICanCharge {
        void isRealNameAndCanCharge(boolean canCharge);
    }

    public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener listener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener listener);

    public abstract void setRoleData(Context context, GameRoleBean roleBean);

    /**
     * The order comes as a JsonObject whose fields this class does not define, and each call
     * brings its own listener.
     */
    public abstract void orderAndPay(Context context, JsonObject orderInfo, CallbackHandler.OnChargeListener listener);

    public abstract void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener listener);

    /**
     * Generic hook by method name; the base returns null for any name and params.
     */
    public Object invokeMethod(Activity activity, String methodName, String params) {
        return null;
    }

    /**
     * Empty string by default; the base takes no channel data from the context.
     */
    public String channelExtData(Context context) {
        return "";
    }

    public String getAdverExt() {
        return "";
    }

    public String getChannelAdver() {
        return "";
    }

    public String getJsonInfo() {
        return "";
    }

    /**
     * The base answers true at once on the calling thread, with no check; override to check
     * real-name status. A null canCharge throws NullPointerException.
     */
    public void isRealNameAndCanCharge(ICanCharge canCharge) {
        canCharge.isRealNameAndCanCharge(true);
    }

    /**
     * The lifecycle hooks from here down do nothing in the base; override only those the channel
     * needs.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
