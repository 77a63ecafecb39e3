/*
 * Connects the fusion SDK's platform interface to the official account SDK. Every call from the
 * fusion side, including the activity lifecycle callbacks, is passed to a single ApiAgent
 * instance. Results travel back the other way: login events go through the listener registered in
 * the constructor, and init, exit and payment results go through per-call adapters that turn
 * official listener types into CallbackHandler ones. Order data arrives as a JsonObject and is
 * unpacked into the charge call's typed arguments.
 */
package com.valrovan.official;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.ln.JsonElement;
import com.google.gson.ln.JsonObject;
import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.IsBindMobileResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;

/**
 * 默认渠道平台: 官方账号SDK, 融合SDK的调用都转给一个 ApiAgent, 官方SDK的结果转回 CallbackHandler
 */
public class ValroVanPlatform extends ThridPartyPlatform {

    /**
     * One agent per platform instance, so init, login, payment and lifecycle calls all go to the
     * same object.
     */
    private final ApiAgent mApiAgent = new ApiAgent();

    /**
     * Registers the official SDK's login listener as soon as the platform is constructed; each
     * event is forwarded unchanged to the matching CallbackHandler method.
     */
    public ValroVanPlatform() {
        CallbackHelper.setOnLoginListener(new CallbackHelper.OnLoginListener() {
            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                CallbackHandler.onLoginSuccess(account, unionUid, loginToken);
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                CallbackHandler.onLoginFailure(errorCode, errorMsg);
            }

            @Override
            public void onLogoutSuccess() {
                CallbackHandler.onLogoutSuccess();
            }
        });
    }

    @Override
    public void init(Activity activity, Properties properties, final CallbackHandler.OnInitListener listener) {
        // Builds AppInfo from the configuration properties: a missing key yields an empty string,
        // except ln_host, which defaults to "cn", and clound_game, which defaults to "0".
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(properties.getProperty("ln_appid", ""));
        appInfo.setAppSeceret(properties.getProperty("ln_appkey", ""));
        appInfo.setHost(properties.getProperty("ln_host", "cn"));
        appInfo.setLanguage(properties.getProperty("ln_lang", ""));
        appInfo.setClound_game(properties.getProperty("clound_game", "0"));
        // The init adapter skips the callback when the caller passed no listener.
        mApiAgent.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void login(Activity activity) {
        // FusionSdkContext.isNotAutoLogin is passed straight to the agent's login call.
        mApiAgent.valroVanLogin(activity, FusionSdkContext.isNotAutoLogin);
    }

    @Override
    public void logout(Activity activity) {
        mApiAgent.valroVanLogout(activity);
    }

    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener listener) {
        // A null exit listener is forwarded as null instead of being wrapped, so no adapter is
        // created.
        mApiAgent.ValroVanExit(activity, listener == null ? null : new CallbackHelper.OnExitListener() {
            @Override
            public void onGameExit() {
                listener.onGameExit();
            }
        });
    }

    @Override
    public void setRoleData(Context context, GameRoleBean roleBean) {
        // The fusion role bean is copied into the official SDK's own GameRoleBean type; only the
        // role id is carried over.
        com.valrovan.official.vo.GameRoleBean role = new com.valrovan.official.vo.GameRoleBean();
        role.setRoleid(roleBean.getRoleid());
        mApiAgent.setRoleData(context, role);
    }

    /**
     * orderInfo: SdkAgent 拼的 cp_* 字段与 order_id(打包模式下还有服务端订单数据, 透传参数为 cp_extension, 否则为 ext)
     */
    @Override
    public void orderAndPay(Context context, JsonObject orderInfo, final CallbackHandler.OnChargeListener listener) {
        // Kept final because the success adapter below puts this order id into the PayResult it
        // reports.
        final String orderId = str(orderInfo, "order_id");
        // cp_extension wins whenever the key exists, even when its value is JSON null (str then
        // yields an empty string); otherwise ext is used.
        String extension = orderInfo.has("cp_extension") ? str(orderInfo, "cp_extension") : str(orderInfo, "ext");
        // A missing cp_isFixed counts as false.
        JsonElement isFixed = orderInfo.get("cp_isFixed");
        // cp_amount is read with getAsLong directly rather than through str, so it has to be
        // present and numeric; the string fields fall back to an empty string when absent.
        mApiAgent.valroVanCharge(context, orderId, str(orderInfo, "cp_goodName"), orderInfo.get("cp_amount").getAsLong(),
                str(orderInfo, "cp_serverNo"), str(orderInfo, "cp_roleName"), str(orderInfo, "cp_rolelevel"),
                isFixed != null && isFixed.getAsBoolean(), extension, new CallbackHelper.OnChargeListener() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess(new PayResult(orderId));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (listener != null) {
                            listener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Reads a field as a string, treating both a missing key and an explicit JSON null as empty;
     * for example {"cp_roleName": null} gives "" while {"cp_rolelevel": 12} gives "12".
     */
    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * 当前账号已绑定手机即验证通过
     */
    @Override
    public void verifiMobile(final Context context, final CallbackHandler.OnVerifiMobileListener listener) {
        // Without a logged-in official user the check fails at once with -104 and the ln_not_login
        // message, looked up by name in the app package.
        if (ValroVanContext.currentUser == null) {
            listener.onFailure(-104, context.getString(context.getResources().getIdentifier("ln_not_login", "string", context.getPackageName())));
            return;
        }
        UserManager.getInstance(context).isBindMobile(context, ValroVanContext.currentUser.getAccount(), new IResponse<IsBindMobileResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(IsBindMobileResponse response) {
                // Only an is_bind value of exactly "1" counts as bound; a missing data block or
                // any other value fails with code -1.
                if (response.data != null && "1".equals(response.data.getIs_bind())) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(-1, context.getString(context.getResources().getIdentifier("ln_mobile_not_bind", "string", context.getPackageName())));
                }
            }

            @Override
            public void onError(ValroVanException e) {
                // Network or server errors pass their own code and message through.
                listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle callback below forwards its event unchanged to the agent.
        mApiAgent.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mApiAgent.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        mApiAgent.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mApiAgent.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mApiAgent.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mApiAgent.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mApiAgent.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mApiAgent.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mApiAgent.onActivityResult(requestCode, resultCode, data);
    }
}
