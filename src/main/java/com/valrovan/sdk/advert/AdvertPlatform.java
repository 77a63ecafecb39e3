/*
 * Plugs ad attribution into the host platform lifecycle: init loads the signing key, login and
 * logout track an account, and invokeMethod routes getAdBindConfig. That call checks the user id,
 * fusion app id and signing key in turn, reads the oaid asynchronously and then hands everything
 * to AdBindServices.request. Success data and each error go back through CallbackHandler under the
 * same method name, with errors in one fixed shape.
 */
package com.valrovan.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.oaid.OaidGetterHelper;
import com.valrovan.sdk.open.CallbackHandler;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告归因组件入口。
 *
 * <p>支持方法（通过 {@link #invokeMethod} 调用）：
 * <ul>
 *   <li>{@code getAdBindConfig} —— 广告归因请求，结果通过 CallbackHandler 以方法名 {@code getAdBindConfig} 返回</li>
 * </ul></p>
 *
 * <p>失败回调字段：{@code attribution_type} 固定为 0；{@code campaign_id}、{@code role_type} 留空；
 * {@code error_msg} 提供失败原因</p>
 */
public class AdvertPlatform extends ThirdAssistPlatform {

    public static final String TAG = "AdvertPlatform";

    private String mAccount;

    @Override
    public String getTag() {
        return "advert";
    }

    /**
     * 初始化：仅加载内部配置（advert.json）。
     */
    @Override
    public void init(Activity activity, Properties properties) {
        // The key must be loaded here; if it is not, every getAdBindConfig call ends with the
        // missing-key error.
        AdvertConfig.getInstance().load(activity);
    }

    @Override
    public void onLogin(Activity activity, String... accountInfo) {
        // The first extra argument is taken as the account; a null, empty or absent one falls back
        // to FusionSdkContext.curUserId.
        String account = (accountInfo != null && accountInfo.length > 0) ? accountInfo[0] : null;
        if (TextUtils.isEmpty(account)) {
            account = FusionSdkContext.curUserId;
        }
        LogUtil.d(TAG, "onLogin account=" + account);
        mAccount = account;
    }

    @Override
    public void onLogout(Activity activity, String... extras) {
        LogUtil.d(TAG, "onLogout");
        // Logout stores an empty string, not null.
        mAccount = "";
    }

    @Override
    public void onPay(Activity activity, JSONObject order) {
        // 广告归因组件不处理支付
    }

    @Override
    public void invokeMethod(Activity activity, String methodName, String params) {
        LogUtil.d(TAG, "invokeMethod methodName=" + methodName);
        // Method names are matched exactly; any other name is only logged, and no callback is
        // sent.
        switch (methodName) {
            case "getAdBindConfig":
                handleGetAdBindConfig(activity);
                break;
            default:
                LogUtil.e(TAG, "invokeMethod unknown method: " + methodName);
                break;
        }
    }

    /**
     * 处理 getAdBindConfig 调用。
     * <ul>
     *   <li>uid 为空：回调错误结果，提示需先登录</li>
     *   <li>fusion-appid 缺失或签名密钥缺失：回调错误结果</li>
     *   <li>正常：获取 oaid 后走归因请求流程，结果由请求回调返回</li>
     * </ul>
     */
    private void handleGetAdBindConfig(Activity activity) {
        // The user id is read from FusionSdkContext at call time, so it reflects whoever is logged
        // in when the method is invoked.
        final String uid = FusionSdkContext.curUserId;
        if (TextUtils.isEmpty(uid)) {
            LogUtil.e(TAG, "getAdBindConfig: uid is empty, please login first");
            ackError("getAdBindConfig", "请先登录");
            return;
        }

        // The checks run in order (user, app id, signing key), and only the first missing one is
        // reported.
        final String app = ConfigWrapper.getInstance().get("ln_fusion_appid", "");
        if (TextUtils.isEmpty(app)) {
            LogUtil.e(TAG, "getAdBindConfig: app id is empty");
            ackError("getAdBindConfig", "应用ID缺失");
            return;
        }

        final String signKey = AdvertConfig.getInstance().getSignKey();
        if (TextUtils.isEmpty(signKey)) {
            LogUtil.e(TAG, "getAdBindConfig: sign_key is empty");
            ackError("getAdBindConfig", "签名密钥缺失");
            return;
        }

        // The "adver_ext" config value is sent as channel_no and defaults to empty.
        final String channelNo = ConfigWrapper.getInstance().get("adver_ext", "");
        // fusionVer becomes package_campaign and the last part of the cache key, so a version
        // change starts a new cache entry.
        final String competitorType = FusionSdkContext.fusionVer;
        final String deviceId = LNDeviceInfoSDK.deviceUniqueId();
        final Context context = activity.getApplicationContext();

        LogUtil.d(TAG, "getAdBindConfig ln_uid=" + uid + " app=" + app + " channel_no=" + channelNo + " package_campaign=" + competitorType + " uuid=" + deviceId);

        // The request is sent only after the oaid lookup calls back, on whatever thread that
        // listener uses.
        OaidGetterHelper.getOaid(activity, new OaidGetterHelper.OaidGetterListener() {
            @Override
            public void callback(String oaid) {
                // The signed fields were all captured before the async oaid call, so it signs with
                // the values seen at invoke time.
                AdBindServices.request(context, uid, app, channelNo, competitorType, deviceId, oaid, signKey,
                        new AdBindServices.AdBindCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // 通过 CallbackHandler 回调给调用方，方法名 getAdBindConfig
                                String sdkName = ConfigWrapper.getInstance().get("ln_channel", "valrovan");
                                // The channel name defaults to "valrovan", and the raw server
                                // object is forwarded without reshaping.
                                CallbackHandler.compatCallback(sdkName, "ValrovanPlatform", "getAdBindConfig", data);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                // Network, domain and server failures reach the caller in the same
                                // error shape as the local checks.
                                ackError("getAdBindConfig", errorMsg);
                            }
                        });
            }
        });
    }

    /**
     * 错误结果回调：字段与成功返回保持一致，不走网络/缓存。
     * 固定策略：{@code attribution_type=0}，其余字段为空，{@code error_msg} 携带失败原因。
     */
    private void ackError(String methodName, String errorMsg) {
        try {
            JSONObject error = new JSONObject();
            // attribution_type is the number 0, and the empty campaign_id and role_type keep the
            // keys present for callers that read them without checks.
            error.put("attribution_type", 0);
            error.put("campaign_id", "");
            error.put("role_type", "");
            error.put("error_msg", errorMsg);
            // The channel lookup and "ValrovanPlatform" target match the success path, so callers
            // get both outcomes on one route.
            CallbackHandler.compatCallback(ConfigWrapper.getInstance().get("ln_channel", "valrovan"), "ValrovanPlatform", methodName, error);
        } catch (JSONException e) {
            LogUtil.e(TAG, "ackError: " + e);
        }
    }

    @Override
    public void onCollectData(Activity activity, JSONObject data) {
        // 广告归因组件不做数据采集
    }

    @Override
    public void onExit(Activity activity) {
        // no-op
    }

    @Override
    public void onResume(Activity activity) {
        // no-op
    }

    @Override
    public void onPause(Activity activity) {
        // no-op
    }

    @Override
    public void onDestroy(Activity activity) {
        // no-op
    }

    @Override
    public void onNewIntent(Intent intent) {
        // no-op
    }

    @Override
    public void onStart(Activity activity) {
        // no-op
    }

    @Override
    public void onRestart(Activity activity) {
        // no-op
    }

    @Override
    public void onCreate(Activity activity) {
        // no-op
    }

    @Override
    public void onStop(Activity activity) {
        // no-op
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
    }
}
