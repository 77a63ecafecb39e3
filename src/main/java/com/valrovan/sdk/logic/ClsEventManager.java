/*
 * Builds string maps for CLS event reports and passes them to LNClsSDK. Each flow sends a start
 * event and later a success or failure event under a second name; success and failure go through
 * two private helpers that add a status field, and failures also add code and msg and are sent as
 * warnings instead of info. Start events use reportInfoWithoutRequestId, while success, online and
 * role events use reportInfo, and failure and exception events use reportWarn.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.common.cls.LNClsSDK;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.HashMap;
import java.util.Map;

/**
 * CLS 事件上报
 */
public class ClsEventManager {

    /**
     * 开始融合SDK初始化
     */
    public static final String START_FUSION_INIT = "start_fusion_init";
    /**
     * 融合SDK初始化是否成功
     */
    public static final String FUSION_INIT = "fusion_init";

    /**
     * 开始渠道SDK初始化
     */
    public static final String START_CHANNEL_INIT = "start_channel_init";
    /**
     * 渠道SDK初始化是否成功
     */
    public static final String CHANNEL_INIT = "channel_init";

    /**
     * 开始融合SDK登录
     */
    public static final String START_FUSION_LOGIN = "start_fusion_login";
    /**
     * 融合SDK登录是否成功
     */
    public static final String FUSION_LOGIN = "fusion_login";

    /**
     * 开始融合SDK下单
     */
    public static final String START_FUSION_ORDER = "start_fusion_order";
    /**
     * 融合SDK下单是否成功
     */
    public static final String FUSION_ORDER = "fusion_order";

    /**
     * 开始渠道SDK支付
     */
    public static final String START_CHANNEL_PAY = "start_channel_pay";
    /**
     * 渠道SDK支付是否成功
     */
    public static final String CHANNEL_PAY = "channel_pay";
    /**
     * 在线时长
     */
    public static final String ONLINE = "online";
    /**
     * 角色上报
     */
    public static final String GAME_ROLE = "game_role";
    /**
     * 捕获异常
     */
    public static final String CATCH_EXCEPTION = "catch_exception";

    /**
     * 开始融合SDK初始化
     */
    public static void startFusionInit(Context context, String oaid) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("oaid", oaid);
        // is_emulator is sent as "1" or "0"; oaid is stored as given, so it may be null.
        dataMap.put("is_emulator", AndroidUtil.isEmulator(context) ? "1" : "0");
        LNClsSDK.reportInfoWithoutRequestId(START_FUSION_INIT, dataMap);
    }

    /**
     * 融合SDK初始化成功
     */
    public static void initFusionSuccess() {
        success(FUSION_INIT);
    }

    /**
     * 融合SDK初始化失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    public static void initFusionFailure(int errorCode, String message) {
        failure(FUSION_INIT, errorCode, message, null);
    }

    /**
     * 开始渠道SDK初始化
     */
    public static void startChannelInit() {
        // Sends no extra fields, only a new empty map.
        LNClsSDK.reportInfoWithoutRequestId(START_CHANNEL_INIT, new HashMap<>());
    }

    /**
     * 渠道SDK初始化成功
     */
    public static void initChannelSuccess() {
        success(CHANNEL_INIT);
    }

    /**
     * 渠道SDK初始化失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    public static void initChannelFailure(int errorCode, String message) {
        failure(CHANNEL_INIT, errorCode, message, null);
    }

    /**
     * 开始融合SDK登录
     *
     * @param token 登录信息
     */
    public static void startFusionLogin(String token) {
        // The token itself is the payload, through the String overload instead of a map.
        LNClsSDK.reportInfoWithoutRequestId(START_FUSION_LOGIN, token);
    }

    /**
     * 融合SDK登录成功
     */
    public static void fusionLoginSuccess() {
        success(FUSION_LOGIN);
    }

    /**
     * 融合SDK登录失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     * @param token     登录信息
     */
    public static void fusionLoginFailure(int errorCode, String message, String token) {
        Map<String, String> extInfo = new HashMap<>();
        // A null token is sent as an empty info string.
        extInfo.put("info", token == null ? "" : token);
        failure(FUSION_LOGIN, errorCode, message, extInfo);
    }

    /**
     * 在线时长
     *
     * @param seconds
     */
    public static void online(long seconds, String id) {
        Map<String, String> map = new HashMap<>();
        // seconds becomes decimal text, e.g. 90 gives "90"; login_id is stored as given.
        map.put("seconds", "" + seconds);
        map.put("login_id", id);
        LNClsSDK.reportInfo(ONLINE, map);
    }

    /**
     * 设置角色信息
     */
    public static void gameRole(GameRoleBean roleDto) {
        // Only hands the role fields to LNClsSDK and builds no event map here, unlike
        // reportGameRole.
        LNClsSDK.setRoleInfo(
                roleDto.getRoleid(),
                roleDto.getRolename(),
                roleDto.getLevel(),
                roleDto.getServer_id()
        );
    }

    /**
     * 角色上报
     */
    public static void reportGameRole(GameRoleBean roleDto) {
        Map<String, String> map = new HashMap<>();
        // Only the role type is in this event; the id, name, level and server are handed over by
        // gameRole.
        map.put("type", roleDto.getType());
        LNClsSDK.reportInfo(GAME_ROLE, map);
    }

    /**
     * 开始融合SDK下单
     *
     * @param cpOrderId cp订单号
     * @param amount    订单金额
     * @param ext       透传字段
     * @param flag      标签
     * @param jsonInfo  附加信息
     */
    public static void startFusionOrder(String cpOrderId, long amount, String ext, String flag, String jsonInfo) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("order_id", cpOrderId);
        // amount becomes decimal text; ext and flag may be null, while a null jsonInfo becomes an
        // empty string.
        dataMap.put("amount", "" + amount);
        dataMap.put("ext", ext);
        dataMap.put("flag", flag);
        dataMap.put("json_info", jsonInfo == null ? "" : jsonInfo);
        LNClsSDK.reportInfoWithoutRequestId(START_FUSION_ORDER, dataMap);
    }

    /**
     * 融合SDK下单成功
     */
    public static void fusionOrderSuccess() {
        success(FUSION_ORDER);
    }

    /**
     * 融合SDK下单失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     * @param cpOrderId cp订单号
     */
    public static void fusionOrderFailure(int errorCode, String message, String cpOrderId) {
        Map<String, String> ext = new HashMap<>();
        ext.put("order_id", cpOrderId);
        failure(FUSION_ORDER, errorCode, message, ext);
    }

    /**
     * 开始渠道SDK支付
     *
     * @param orderInfo 支付信息
     */
    public static void startChannelPay(JsonObject orderInfo) {
        // The Gson JsonObject is sent as its JSON text; a null orderInfo throws before anything is
        // reported.
        LNClsSDK.reportInfoWithoutRequestId(START_CHANNEL_PAY, orderInfo.toString());
    }

    /**
     * 渠道SDK支付成功
     */
    public static void payChannelSuccess() {
        success(CHANNEL_PAY);
    }

    /**
     * 渠道SDK支付失败
     *
     * @param errorCode     错误码
     * @param message       错误信息
     * @param fusionOrderId 融合订单号
     */
    public static void payChannelFailure(int errorCode, String message, String fusionOrderId) {
        Map<String, String> extInfo = new HashMap<>();
        // A null or empty order id is both sent as an empty string.
        extInfo.put("fusion_order_id", fusionOrderId == null || fusionOrderId.isEmpty() ? "" : fusionOrderId);
        failure(CHANNEL_PAY, errorCode, message, extInfo);
    }

    /**
     * 捕获异常上报
     * 扩展字段包括：code，msg，stack_trace（异常堆栈信息），from（来源标识）
     *
     * @param exception
     */
    public static void catchException(ValroVanFusionException exception, boolean isInner) {
        // HttpAccessException and ParseJsonException call this from their constructors with
        // isInner true; the flag only adds "-i" to the stack text, e.g. trace text T becomes
        // "T-i".
        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("code", "" + exception.getErrorCode());
        // A null message becomes an empty string, and from is always "fusionsdk".
        extInfo.put("msg", exception.getMessage() != null ? exception.getMessage() : "");
        extInfo.put("stack_trace", exception.getStackTraceMsg() + (isInner ? "-i" : ""));
        extInfo.put("from", "fusionsdk");
        LNClsSDK.reportWarn(CATCH_EXCEPTION, extInfo);
    }

    private static void success(String event) {
        // Every success event carries only status=success.
        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("status", "success");
        LNClsSDK.reportInfo(event, extInfo);
    }

    private static void failure(String event, int errorCode, String message, Map<String, String> map) {
        // The caller's map is reused and changed in place, so status, code and msg overwrite keys
        // of the same name it already has; a null map is replaced by a new one, and message is
        // stored as given, even when null.
        Map<String, String> extInfo = map;
        if (extInfo == null) {
            extInfo = new HashMap<>();
        }
        extInfo.put("status", "failure");
        extInfo.put("code", "" + errorCode);
        extInfo.put("msg", message);
        LNClsSDK.reportWarn(event, extInfo);
    }
}
