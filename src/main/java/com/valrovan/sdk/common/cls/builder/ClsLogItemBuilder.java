/*
 * Collects a shared set of log fields from static state into an ordered map, then either pushes
 * each pair into a CLS LogItem or renders them as a JSONObject. The setters only store values in
 * volatile statics, and every build reads them again, so each log carries whatever was set last.
 * Base params and the provider are optional: while either is null, its fields are simply left out.
 * Role data is swapped as one immutable RoleInfo, so a build never mixes fields from two different
 * setRoleInfo calls. No call order is required before building.
 */
package com.valrovan.sdk.common.cls.builder;

import android.os.Build;
import android.text.TextUtils;

import com.valrovan.sdk.common.cls.ClsCommonParamsProvider;
import com.valrovan.sdk.common.cls.config.ClsBaseParams;
import com.tencentcloudapi.cls.android.producer.common.LogItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLS 结构化日志字段构建器。
 * <p>
 * 通过 LogItem.PushBack 写入公共字段：时间戳、平台标识、设备信息、
 * 基础公共参数、可变用户信息（token / role / server）以及请求 ID。
 */
public class ClsLogItemBuilder {

    /**
     * These names serve both as LogItem keys and as JSON keys; KEY_DEVICE also marks the one value
     * that buildCommonFieldsJson turns into a nested object.
     */
    static final String KEY_TIME          = "time";
    static final String KEY_GAME_LABEL    = "game_label";
    static final String KEY_APP_ID        = "app_id";
    static final String KEY_DEVICE_ID     = "device_id";
    static final String KEY_ADV_ID        = "adv_id";
    static final String KEY_PACKAGE_VER   = "package_ver";
    static final String KEY_CHANNEL_SDK   = "channel_sdk";
    static final String KEY_ACCESS_TOKEN  = "access_token";
    static final String KEY_USER_ID_52    = "user_id_52";
    static final String KEY_USER_ID_72    = "user_id_72";
    static final String KEY_DEVICE        = "device";
    static final String KEY_REQUEST_ID    = "request_id";
    static final String KEY_ROLE_ID       = "role_id";
    static final String KEY_ROLE_NAME     = "role_name";
    static final String KEY_ROLE_LEVEL    = "role_level";
    static final String KEY_GAME_SERVER_ID = "game_server_id";

    /**
     * Read without locking on every build; setting either field to null turns off its group of
     * fields from the next build on.
     */
    private static volatile ClsBaseParams sBaseParams;
    private static volatile ClsCommonParamsProvider sCommonParamsProvider;

    /** 角色/区服信息缓存（跨线程安全） */
    private static volatile RoleInfo sRoleInfo = RoleInfo.EMPTY;

    /**
     * Only static members are used, so instances are never created.
     */
    private ClsLogItemBuilder() { }

    /**
     * 设置 CLS 基础公共参数。
     */
    public static void setBaseParams(ClsBaseParams params) {
        sBaseParams = params;
    }

    public static void setCommonParamsProvider(ClsCommonParamsProvider provider) {
        sCommonParamsProvider = provider;
    }

    /**
     * 设置角色与区服信息。
     * 后续所有 CLS 日志将自动携带这些字段。
     *
     * @param roleId       角色 ID
     * @param roleName     角色名称
     * @param roleLevel    角色等级
     * @param gameServerId 区服 ID
     */
    public static void setRoleInfo(String roleId, String roleName,
                                   String roleLevel, String gameServerId) {
        // Nulls become "" so RoleInfo fields are never null and putIfNotEmpty skips them; the new
        // snapshot is published by a single volatile write.
        sRoleInfo = new RoleInfo(
                roleId != null ? roleId : "",
                roleName != null ? roleName : "",
                roleLevel != null ? roleLevel : "",
                gameServerId != null ? gameServerId : ""
        );
    }

    /**
     * 清空角色/区服信息。
     */
    public static void clearRoleInfo() {
        // EMPTY holds only "", so all four role keys are left out of later logs.
        sRoleInfo = RoleInfo.EMPTY;
    }

    /**
     * 将 SDK 公共字段注入 LogItem。
     * <p>
     * 包含：时间戳、平台标识、设备信息、基础公共参数、
     * 可变用户凭证（token/userId）、角色与区服信息。
     *
     * @param item CLS 日志条目
     */
    public static void addCommonFields(LogItem item) {
        // An empty requestId means no request_id key is written.
        addCommonFields(item, "");
    }

    public static void addCommonFields(LogItem item, String requestId) {
        // A null item is ignored without building the field map.
        if (item == null) return;
        Map<String, String> fields = buildCommonFieldsMap(requestId);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Pushes follow the map's insertion order: time, platform, device, request_id, base
            // params, provider values, then role fields.
            item.PushBack(entry.getKey(), entry.getValue());
        }
    }

    public static JSONObject buildCommonFieldsJson() {
        return buildCommonFieldsJson("");
    }

    public static JSONObject buildCommonFieldsJson(String requestId) {
        JSONObject json = new JSONObject();
        try {
            Map<String, String> fields = buildCommonFieldsMap(requestId);
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // The device value is JSON text from buildDeviceJson, so it is nested as an
                // object; an empty value stays a plain string.
                if (KEY_DEVICE.equals(key) && !TextUtils.isEmpty(value)) {
                    json.put(key, new JSONObject(value));
                } else {
                    json.put(key, value);
                }
            }
        } catch (JSONException ignored) {
        }
        // A JSONException stops the loop early, so the object keeps only the fields put before the
        // failure.
        return json;
    }

    private static Map<String, String> buildCommonFieldsMap(String requestId) {
        Map<String, String> fields = new LinkedHashMap<>();
        // Milliseconds since the epoch, taken when the fields are built, not when the log is sent.
        fields.put(KEY_TIME, String.valueOf(System.currentTimeMillis()));
        // A fixed value written into every log.
        fields.put("platform", "22");
        fields.put(KEY_DEVICE, buildDeviceJson());
        if (!TextUtils.isEmpty(requestId)) {
            fields.put(KEY_REQUEST_ID, requestId);
        }
        if (sBaseParams != null) {
            putIfNotEmpty(fields, KEY_GAME_LABEL, sBaseParams.getGameLabel());
            putIfNotEmpty(fields, KEY_APP_ID, sBaseParams.getAppId());
            putIfNotEmpty(fields, KEY_DEVICE_ID, sBaseParams.getDeviceId());
            putIfNotEmpty(fields, KEY_ADV_ID, sBaseParams.getAdvId());
            putIfNotEmpty(fields, KEY_PACKAGE_VER, sBaseParams.getPackageVer());
            putIfNotEmpty(fields, KEY_CHANNEL_SDK, sBaseParams.getChannelSdk());
        }
        if (sCommonParamsProvider != null) {
            try {
                // A provider value that is non-empty replaces the base value for the same key. For
                // example, base device_id "A" and provider device_id "B" give "B".
                putIfNotEmpty(fields, KEY_ACCESS_TOKEN, sCommonParamsProvider.getAccessToken());
                putIfNotEmpty(fields, KEY_USER_ID_52, sCommonParamsProvider.getUserId52());
                putIfNotEmpty(fields, KEY_USER_ID_72, sCommonParamsProvider.getUserId72());
                putIfNotEmpty(fields, KEY_DEVICE_ID, sCommonParamsProvider.getDeviceId());
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(fields.get(KEY_DEVICE_ID)) && sBaseParams != null) {
            putIfNotEmpty(fields, KEY_DEVICE_ID, sBaseParams.getDeviceId());
        }
        // The volatile field is read once into a local, so all four role fields come from the same
        // snapshot.
        RoleInfo roleInfo = sRoleInfo;
        putIfNotEmpty(fields, KEY_ROLE_ID, roleInfo.roleId);
        putIfNotEmpty(fields, KEY_ROLE_NAME, roleInfo.roleName);
        putIfNotEmpty(fields, KEY_ROLE_LEVEL, roleInfo.roleLevel);
        putIfNotEmpty(fields, KEY_GAME_SERVER_ID, roleInfo.gameServerId);
        return fields;
    }

    /**
     * 仅在字段值非空时写入，避免 CLS 出现空 value 条目。
     */
    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so an empty value never overwrites an
        // earlier value for the same key.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * 获取异常堆栈文本。
     */
    public static String getStackTrace(Throwable throwable) {
        // A null throwable gives "" instead of throwing.
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        pw.close();
        return sw.toString();
    }

    /**
     * Builds device data from android.os.Build as JSON text; it returns "" if a put fails.
     */
    private static String buildDeviceJson() {
        try {
            JSONObject device = new JSONObject();
            device.put("model", Build.MODEL);
            device.put("brand", Build.BRAND);
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("product", Build.PRODUCT);
            // Stored as a JSON number, not a string.
            device.put("sdk_int", Build.VERSION.SDK_INT);
            return device.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }

    /**
     * 角色与区服信息的不可变快照（线程安全）。
     */
    static class RoleInfo {
        /**
         * Shared default; its empty strings make putIfNotEmpty skip every role key.
         */
        static final RoleInfo EMPTY = new RoleInfo("", "", "", "");

        /**
         * The fields are final, so a RoleInfo read through the volatile field is always seen fully
         * built.
         */
        final String roleId;
        final String roleName;
        final String roleLevel;
        final String gameServerId;

        RoleInfo(String roleId, String roleName, String roleLevel, String gameServerId) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.gameServerId = gameServerId;
        }
    }
}
