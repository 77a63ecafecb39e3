/*
 * Forwards fusion SDK events to the LNSentrySDK wrapper. Login sets the Sentry user from
 * FusionSdkContext and logout clears it. Role, pay and invokeMethod calls become breadcrumbs, and
 * exit flushes queued events. Nothing here initializes Sentry, so each call is dropped silently
 * until LNSentrySDK.init has run or Sentry is enabled elsewhere. The lifecycle callbacks do
 * nothing.
 */
package com.valrovan.sdk.common.sentry;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.core.utils.LogUtil;

import java.util.Properties;

import org.json.JSONObject;

/**
 * ValrovanSDK · Sentry 辅助平台
 *
 * <p>在融合 SDK 的登录、登出、角色数据、支付、退出等事件中，
 * 通过 {@link LNSentrySDK} 设置用户信息、记录面包屑并刷新事件。
 * 生命周期回调保持空实现。
 */
public class LNSentryAssistPlatform extends ThirdAssistPlatform {

    private static final String TAG = "LNSentryAssist";

    @Override
    public void init(Activity activity, Properties properties) {
        //  仅记录注册事件，不在此初始化 Sentry SDK
        LNSentrySDK.addBreadcrumb("fusion_init:platform_registered", "sentry");
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onLogin(Activity activity, String... param) {
        // Reads the three values from FusionSdkContext at call time, so they must be set before
        // onLogin fires. setUser skips any empty value and stores the token masked.
        LNSentrySDK.setUser(FusionSdkContext.fuUid, FusionSdkContext.curUserId, FusionSdkContext.curToken);
        LNSentrySDK.addBreadcrumb("fusion_login:success", "login");
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onLogout(Activity activity, String... param) {
        // Only the Sentry user is cleared; the extras written by setUser stay on the scope.
        LNSentrySDK.clearUser();
        LNSentrySDK.addBreadcrumb("fusion_logout", "logout");
        LogUtil.i(TAG, "onLogout: user cleared");
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCollectData(Activity activity, JSONObject jsonInfo) {
        // A null payload records nothing; otherwise the whole JSON text becomes the breadcrumb
        // message.
        if (jsonInfo == null) {
            return;
        }
        //  用 addBreadcrumb 记录角色数据
        LNSentrySDK.addBreadcrumb("role:jsonInfo=" + jsonInfo.toString(), "role");
    }

    @Override
    public void onExit(Activity activity) {
        // Blocks the calling thread for up to 5 seconds while queued events are sent.
        LNSentrySDK.flush();
    }

    @Override
    public void onPay(Activity activity, JSONObject jsonInfo) {
        if (jsonInfo == null) {
            return;
        }
        //  用 addBreadcrumb 记录支付数据
        LNSentrySDK.addBreadcrumb("pay:jsonInfo=" + jsonInfo.toString(), "pay");
    }

    @Override
    public void invokeMethod(Activity activity, String methodName, String params) {
        // The parent handling runs first. The message always has a prefix, so the breadcrumb
        // passes the empty-message check whenever Sentry is ready.
        super.invokeMethod(activity, methodName, params);
        LNSentrySDK.addBreadcrumb("invokeMethod:methodName=" + methodName + " params=" + params, "invokeMethod");
    }

    /**
     * 字符串脱敏：≤4 位全星号，>4 位首2+中间***+末2
     */
    private static String mask(String str) {
        if (str == null || str.isEmpty()) return "";
        if (str.length() <= 4) return "****";
        return str.substring(0, 2) + "***" + str.substring(str.length() - 2);
    }

    @Override
    public String getTag() {
        return "ln-sdk-sentry";
    }
}
