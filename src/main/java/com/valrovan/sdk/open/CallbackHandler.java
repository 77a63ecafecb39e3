/*
 * Relays channel login results to the game. One static SdkListener, set through setSdkListener,
 * receives each result after shared state in FusionSdkContext has been updated. onLoginSuccess
 * stores the account, uid and token, notifies the event manager and the assist SDK, and opens the
 * push connection when init enabled push. onLogoutSuccess clears the uid fields and token,
 * disconnects push and notifies the assist SDK. onLoginFailure only clears the logging-in flag and
 * reports the failure. In each path the game listener is called last, so it already sees the
 * updated state.
 */
package com.valrovan.sdk.open;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.domain.DomainManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.ClsEventManager;
import com.valrovan.sdk.notifications.LNNotificationsCenterSDK;
import com.valrovan.sdk.notifications.open.model.LNNotificationsModel;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * 融合SDK回调: 游戏通过 setSdkListener 注册监听, 渠道平台通过 onLoginSuccess / onLoginFailure / onLogoutSuccess 回传结果
 */
public class CallbackHandler {
    private static final String TAG = "CallbackHandler";

    /**
     * Only one listener is held. A later setSdkListener replaces the earlier one, and setting null
     * silences all game callbacks.
     */
    private static SdkListener sSdkListener;

    /**
     * 游戏注册的监听: 登录、登出结果与兼容回调
     */
    public interface SdkListener {
        void onLoginSuccess(String uid, String token);

        void onLoginFailure(int code, String msg);

        void onLogoutSuccess();

        void compatCallback(String channelLabel, String className, String methodName, JSONObject data);
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public interface OnVerifiMobileListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public static void setSdkListener(SdkListener listener) {
        sSdkListener = listener;
    }

    /**
     * 渠道登录成功: 记录当前用户, 通知辅助SDK与CLS, 再回调游戏
     */
    public static void onLoginSuccess(String account, String uid, String token) {
        LogUtil.Info.i(TAG, "onLoginSuccess uid=" + uid);
        // The same uid goes into curUserId, fuUid and loginId before any callback runs. As a
        // result, requests built afterwards by NetMsgHandler, which reads curUserId, carry the new
        // user.
        FusionSdkContext.curAccount = account;
        FusionSdkContext.curUserId = uid;
        FusionSdkContext.fuUid = uid;
        FusionSdkContext.loginId = uid;
        FusionSdkContext.curToken = token;
        FusionSdkContext.isLoginning = false;
        // The token is passed to startFusionLogin, and only then is fusionLoginSuccess reported,
        // so the event manager sees a start before the success.
        ClsEventManager.startFusionLogin(token);
        ClsEventManager.fusionLoginSuccess();
        // The assist SDK and push steps both need the Context stored at init. Without it they are
        // skipped and only the game listener is told.
        if (FusionSdkContext.initContext != null) {
            AssistSdkManager.getInstance(FusionSdkContext.initContext).onLogin(FusionSdkContext.initContext, uid, account);
        }
        // 初始化结果开启推送时, 以登录用户连接消息推送
        if (FusionSdkContext.initContext != null && FusionSdkContext.initResult != null && FusionSdkContext.initResult.isPush()) {
            LNNotificationsModel pushModel = new LNNotificationsModel();
            // The push host comes from the domain stored under "f_sdk". The uid and token are the
            // ones just saved above.
            pushModel.setHost(DomainManager.getInstance().getDomain("f_sdk"));
            pushModel.setAppId(FusionSdkContext.fusionAppId);
            pushModel.setUid(uid);
            pushModel.setToken(token);
            LNNotificationsCenterSDK.getInstance().wsConnect(FusionSdkContext.initContext, pushModel);
        }
        if (sSdkListener != null) {
            sSdkListener.onLoginSuccess(uid, token);
        }
    }

    public static void onLoginFailure(int code, String msg) {
        LogUtil.Info.e(TAG, "onLoginFailure " + code + " " + msg);
        FusionSdkContext.isLoginning = false;
        // curToken is never set on this path. It still holds the previous login's token, or null
        // after a logout.
        ClsEventManager.fusionLoginFailure(code, msg, FusionSdkContext.curToken);
        if (sSdkListener != null) {
            sSdkListener.onLoginFailure(code, msg);
        }
    }

    public static void onLogoutSuccess() {
        // The uid is read before the fields are cleared, so the assist SDK's onLogout below still
        // receives the departing user's id.
        String uid = FusionSdkContext.curUserId;
        FusionSdkContext.curUserId = null;
        FusionSdkContext.fuUid = null;
        FusionSdkContext.curToken = null;
        // Push is disconnected on every logout, whether or not a connection was opened at login.
        LNNotificationsCenterSDK.getInstance().disconnect();
        if (FusionSdkContext.initContext != null) {
            AssistSdkManager.getInstance(FusionSdkContext.initContext).onLogout(FusionSdkContext.initContext, uid);
        }
        if (sSdkListener != null) {
            sSdkListener.onLogoutSuccess();
        }
    }

    public static void compatCallback(String channelLabel, String className, String methodName, JSONObject data) {
        // Logs through string concatenation, so a null data object is logged as "null" rather than
        // throwing.
        LogUtil.Info.i(TAG, "compatCallback " + className + "." + methodName + " " + data);
        if (sSdkListener != null) {
            sSdkListener.compatCallback(channelLabel, className, methodName, data);
        }
    }
}
