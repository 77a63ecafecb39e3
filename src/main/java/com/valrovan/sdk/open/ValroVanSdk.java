/*
 * Public entry point for the game. It is a process-wide singleton that owns one SdkAgent and
 * forwards every call to it unchanged, including the Activity lifecycle callbacks. The Activity
 * passed to the first getInstance call is the one used to build the agent, and later calls return
 * the same instance and ignore their argument. Results of init, charge, exit and mobile
 * verification come back only through the listeners passed in, not through return values.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 游戏调用的融合SDK入口: 创建一个 SdkAgent 并转发游戏的调用
 */
public class ValroVanSdk {
    /**
     * Created lazily by getInstance and never reset by this class, so it lives as long as the
     * process.
     */
    private static ValroVanSdk sInstance;
    /**
     * Final, so the agent cannot be replaced. Switching Activities never builds a new agent here.
     */
    private final SdkAgent mAgent;

    private ValroVanSdk(Activity activity) {
        mAgent = new SdkAgent(activity);
    }

    /**
     * Synchronized so two threads making the first call cannot build two agents. For example, a
     * first call with Activity A builds the agent on A, and a later call with Activity B returns
     * that same instance.
     */
    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ValroVanSdk(activity);
        }
        return sInstance;
    }

    /**
     * Static and needs no instance, so it can be asked before getInstance has been called.
     */
    public static boolean isRepackage() {
        return SdkAgent.isRepackage();
    }

    public void valroVanInit(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener listener) {
        // Returns nothing; success or failure arrives through listener.
        mAgent.valroVanInit(activity, appInfo, listener);
    }

    public void valroVanLogin(Activity activity) {
        mAgent.valroVanLogin(activity);
    }

    public void valroVanLogout(Activity activity) {
        mAgent.valroVanLogout(activity);
    }

    public void setRoleData(Context context, GameRoleBean roleBean) {
        mAgent.setRoleData(context, roleBean);
    }

    /**
     * amount is a long and reaches the agent unconverted, while NetMsgHandler's order request
     * carries amount as a string.
     */
    public void valroVanCharge(Context context, String orderId, String goodName, long amount, String serverNo, String roleName, String rolelevel, boolean isFixed, String extension, String flag, String notifyUrl, CallbackHandler.OnChargeListener listener) {
        mAgent.valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, flag, notifyUrl, listener);
    }

    public void valroVanExit(Activity activity, CallbackHandler.OnExitListener listener) {
        mAgent.valroVanExit(activity, listener);
    }

    public Object valroVanInvokeMethod(Activity activity, String methodName, String params) {
        // Returns whatever the agent returns for methodName. How params is read is up to the
        // agent.
        return mAgent.valroVanInvokeMethod(activity, methodName, params);
    }

    public void valroVanReportMethod(Activity activity, String method, String param) {
        mAgent.valroVanReportMethod(activity, method, param);
    }

    public void valroVanVerifiMobile(Context context, CallbackHandler.OnVerifiMobileListener listener) {
        // The outcome arrives through listener's onSuccess or onFailure.
        mAgent.valroVanVerifiMobile(context, listener);
    }

    public void valroVanBindPhone(Activity activity) {
        mAgent.valroVanBindPhone(activity);
    }

    public void valrovanOpenWeb(Activity activity, String url) {
        mAgent.valrovanOpenWeb(activity, url);
    }

    public String getChannelLabel(Activity activity) {
        // Each query below returns the agent's answer directly, with no caching in this class.
        return mAgent.getChannelLabel(activity);
    }

    public boolean isNotchScreen(Activity activity) {
        return mAgent.isNotchScreen(activity);
    }

    public boolean isEmulator(Activity activity) {
        return mAgent.isEmulator(activity);
    }

    public String getVerifyKey() {
        return mAgent.getVerifyKey();
    }

    public boolean isVerify() {
        return mAgent.isVerify();
    }

    public String getH5Url() {
        return mAgent.getH5Url();
    }

    public void onCreate(Activity activity) {
        // The lifecycle forwarders from here on pass their arguments straight through, so each
        // must be called from the matching callback of the game Activity for the agent to see it.
        mAgent.onCreate(activity);
    }

    public void onStart(Activity activity) {
        mAgent.onStart(activity);
    }

    public void onRestart(Activity activity) {
        mAgent.onRestart(activity);
    }

    public void onResume(Activity activity) {
        mAgent.onResume(activity);
    }

    public void onPause(Activity activity) {
        mAgent.onPause(activity);
    }

    public void onStop(Activity activity) {
        mAgent.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mAgent.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        mAgent.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAgent.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Arguments are forwarded as received; nothing here inspects the grant results.
        mAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mAgent.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        mAgent.onSaveInstanceState(outState);
    }
}
