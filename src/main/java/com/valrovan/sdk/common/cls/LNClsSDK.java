package com.valrovan.sdk.common.cls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valrovan.sdk.common.cls.builder.ClsLogItemBuilder;
import com.valrovan.sdk.common.cls.config.ClsBaseParams;
import com.valrovan.sdk.common.cls.config.ClsConfig;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.utils.Base64CoderUtil;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.tencentcloudapi.cls.android.ClsConfigOptions;
import com.tencentcloudapi.cls.android.ClsDataAPI;
import com.tencentcloudapi.cls.android.Credential;
import com.tencentcloudapi.cls.android.TrackLogEventCallBack;
import com.tencentcloudapi.cls.android.exceptions.InvalidDataException;
import com.tencentcloudapi.cls.android.producer.common.LogItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLS SDK - 腾讯云日志服务集成
 * <p>
 * 提供简洁的日志上报接口，业务方只需传入业务数据即可。
 * </p>
 *
 * <p>
 * <b>初始化方式：</b>
 * </p>
 *
 * <pre>
 * 方式一：使用 AndroidManifest 中的 meta-data 初始化
 * LNClsSDK.initFromApplication(this);
 *
 * 方式二：使用配置对象初始化
 * ClsConfig config = ClsConfig.newBuilder(context)
 *         .endpoint("ap-guangzhou.cls.tencentcs.com")
 *         .topicId("your_topic_id")
 *         .secretId("your_secret_id")
 *         .secretKey("your_secret_key")
 *         .debug(BuildConfig.DEBUG)
 *         .build();
 * LNClsSDK.init(config);
 * </pre>
 *
 * <p>
 * <b>AndroidManifest meta-data 配置：</b>
 * </p>
 *
 * <pre>
 * &lt;meta-data android:name="cls_endpoint" android:value="..." /&gt;
 * &lt;meta-data android:name="cls_topic_id" android:value="..." /&gt;
 * &lt;meta-data android:name="cls_secret_id" android:value="..." /&gt;
 * &lt;meta-data android:name="cls_secret_key" android:value="..." /&gt;
 * </pre>
 * <p>
 * <b>上报示例：</b>
 * </p>
 *
 * <pre>
 * 上报字段(event、level、params)
 * // 上报info级别
 * LNClsSDK.reportInfo("event_id", "params");
 * LNClsSDK.reportInfo("event_id", "params", "requestId");
 * Map<String, String> params = new HashMap<>();
 * LNClsSDK.reportInfo(event, params);
 *
 * // 上报warn级别
 * LNClsSDK.reportWarn("event_id", "params");
 *
 * // 上报error级别
 * LNClsSDK.reportError("event_id", params);
 *
 * // 通过当前线程的 requestId 上报
 * LNClsSDK.setRequestId(requestId);
 * LNClsSDK.report("event_id","info","params");
 * // 使用后清除掉，避免被下次复用。
 * LNClsSDK.clearRequestId();
 * </pre>
 *
 * @see LogItem
 */
public class LNClsSDK {

    /**
     * Manifest meta-data keys read by initFromApplication. The secret key value is stored
     * Base64-encoded and decoded before use.
     */
    private static final String META_CLS_ENDPOINT = "cls_endpoint";
    private static final String META_CLS_TOPIC_ID = "cls_topic_id";
    private static final String META_CLS_SECRET_ID = "cls_secret_id";
    private static final String META_CLS_SECRET_KEY = "cls_secret_key";
    /**
     * This key is read from ConfigWrapper, not from manifest meta-data. Only the exact string
     * "true" enables debug.
     */
    private static final String CLS_DEBUG         = "cls_debug";

    private static final String                   TAG              = "LNClsSDK";
    private static       volatile Context         sContext;
    private static       volatile boolean         sInitialized     = false;
    private static       volatile boolean         sReportEnabled   = true;

    /**
     * Tags are copied into the CLS options only inside init. A tag added after initialization does
     * not reach the uploader until destroy and a new init. addTag, init and destroy all access it
     * under the class lock.
     */
    private static final Map<String, String>      sGlobalTags      = new HashMap<>();
    /**
     * Holds one value per thread. Pooled threads keep their id until clearRequestId runs on that
     * same thread.
     */
    private static final ThreadLocal<String>      sRequestId = new ThreadLocal<>();

    private LNClsSDK() {
    }

    // ========== 初始化相关方法 ==========

    /**
     * 初始化 CLS SDK（线程安全，只初始化一次）
     *
     * @param config 配置对象
     */
    public static synchronized void init(ClsConfig config) {
        // Validation runs before the initialized check. An incomplete config logs an error and
        // returns without changing any state, even when the SDK is already running.
        if (config == null || TextUtils.isEmpty(config.getEndpoint())
                || TextUtils.isEmpty(config.getTopicId())
                || TextUtils.isEmpty(config.getSecretId())
                || TextUtils.isEmpty(config.getSecretKey())) {
            LogUtil.e(TAG, "init failed: invalid config");
            return;
        }

        // A second valid call is ignored. To apply a different config, call destroy first.
        if (sInitialized) {
            LogUtil.i(TAG, "CLS SDK already initialized, skip");
            return;
        }

        // This context is kept statically and used by every later report, flush and destroy until
        // destroy clears it.
        sContext = config.getContext();

        Credential credential = new Credential(config.getSecretId(), config.getSecretKey());

        ClsConfigOptions options = new ClsConfigOptions(
                config.getEndpoint(),
                config.getTopicId(),
                credential
        );

        options.enableLog(config.isDebug());
        // Batch size 10 and flush interval 5000 are passed to the CLS uploader. flush() forces an
        // earlier send.
        options.setFlushBulkSize(10);
        options.setFlushInterval(5000);
        // Both helpers return "" on any failure, so missing package info never stops
        // initialization.
        options.setAppName(getAppName(sContext));
        options.setAppVersion(getVersionName(sContext));

        // Snapshot of the tags present at this moment; later additions are not applied.
        for (Map.Entry<String, String> entry : sGlobalTags.entrySet()) {
            options.addTag(entry.getKey(), entry.getValue());
        }

        // The callback only logs the status. Nothing here retries a failed delivery.
        options.setCallback(new TrackLogEventCallBack() {
            @Override
            public void onCompletion(Integer status, String eventMessage) {
                LogUtil.i(TAG, "onCompletion: status=" + status + ", eventMessage=" + eventMessage);
            }
        });

        // sInitialized is set only after this call returns. If it throws, the exception reaches
        // the caller, the flag stays false and a later init can try again.
        ClsDataAPI.startWithConfigOptions(sContext, options);

        sInitialized = true;
        LogUtil.i(TAG, "CLS SDK initialized, endpoint=" + config.getEndpoint());
    }

    /**
     * 从 AndroidManifest 配置初始化
     * <p>需在 AndroidManifest.xml 中配置 meta-data：</p>
     * <pre>
     * &lt;meta-data android:name="cls_endpoint" android:value="..." /&gt;
     * &lt;meta-data android:name="cls_topic_id" android:value="..." /&gt;
     * &lt;meta-data android:name="cls_secret_id" android:value="..." /&gt;
     * &lt;meta-data android:name="cls_secret_key" android:value="...（Base64 编码）" /&gt;
     * </pre>
     * <p>调试开关从 ConfigWrapper 的 cls_debug 配置读取。</p>
     *
     * @param context 应用上下文，建议传入 ApplicationContext
     */
    public static void initFromApplication(Context context) {
        // Unsynchronized early exit. init re-checks under the lock, so concurrent callers still
        // start CLS only once.
        if (sInitialized) {
            return;
        }

        // Missing meta-data reads as "", which init's validation rejects for endpoint, topic id
        // and secret id.
        String endpoint = getMetaData(context, META_CLS_ENDPOINT);
        String topicId = getMetaData(context, META_CLS_TOPIC_ID);
        String secretId = getMetaData(context, META_CLS_SECRET_ID);
        String secretKeyEncoded = getMetaData(context, META_CLS_SECRET_KEY);
        String secretKey = Base64CoderUtil.decodeString2(secretKeyEncoded);
        boolean debug = "true".equals(ConfigWrapper.getInstance().get(CLS_DEBUG, "false"));

        ClsConfig config = ClsConfig.newBuilder(context)
                .endpoint(endpoint)
                .topicId(topicId)
                .secretId(secretId)
                .secretKey(secretKey)
                .debug(debug)
                .build();

        init(config);
    }

    /**
     * 是否已初始化
     */
    public static boolean isInitialized() {
        return sInitialized;
    }

    // ========== 配置相关方法 ==========

    /**
     * 添加全局标签，在初始化时附加到配置中
     *
     * @param key   标签 key
     * @param value 标签 value
     */
    public static synchronized void addTag(String key, String value) {
        // An empty key or value is dropped silently. A repeated key overwrites the earlier value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            sGlobalTags.put(key, value);
        }
    }

    /**
     * 设置公共基础参数
     *
     * @param baseParams 公共参数对象
     */
    public static void setBaseParams(ClsBaseParams baseParams) {
        ClsLogItemBuilder.setBaseParams(baseParams);
    }

    /**
     * 设置公共参数动态提供者
     *
     * <pre>
     * LNClsSDK.setCommonParamsProvider(new ClsCommonParamsProvider() {
     *     public String getUserId52()  { return LoginManager.getInstance().getUserId52(); }
     *     public String getUserId72()  { return LoginManager.getInstance().getUserId72(); }
     *     public String getDeviceId()  { return LoginManager.getInstance().getDeviceId(); }
     *     public String getAccessToken() { return LoginManager.getInstance().getAccessToken(); }
     * });
     * </pre>
     *
     * @param provider 公共参数提供者
     */
    public static void setCommonParamsProvider(ClsCommonParamsProvider provider) {
        ClsLogItemBuilder.setCommonParamsProvider(provider);
    }

    /**
     * 设置用户与角色信息（登录或切换角色时调用）
     *
     * @param roleId       角色 ID
     * @param roleName     角色名称
     * @param roleLevel    角色等级
     * @param gameServerId 区服 ID
     */
    public static void setRoleInfo(String roleId, String roleName, String roleLevel, String gameServerId) {
        ClsLogItemBuilder.setRoleInfo(roleId, roleName, roleLevel, gameServerId);
    }

    /**
     * 清除角色信息（登出时调用）
     */
    public static void clearRoleInfo() {
        ClsLogItemBuilder.clearRoleInfo();
    }

    // ========== 公共参数相关方法 ==========

    /**
     * 设置请求 ID（当前线程）
     * <p>
     * 后续该线程内的上报自动附加此 ID；
     * 使用后调用 {@link #clearRequestId()} 清除，避免线程复用导致的数据污染。
     * </p>
     *
     * @param requestId 请求 ID，可为 null（按空字符串保存）
     */
    public static void setRequestId(String requestId) {
        // null is stored as "", which is also what getRequestId returns when nothing is set. So
        // setRequestId(null) behaves like no id at all.
        sRequestId.set(requestId == null ? "" : requestId);
    }

    /**
     * 获取请求 ID（当前线程）
     *
     * @return 当前线程的请求 ID，未设置时返回空字符串
     */
    public static String getRequestId() {
        String id = sRequestId.get();
        // Never returns null.
        return TextUtils.isEmpty(id) ? "" : id;
    }

    /**
     * 清除请求 ID（当前线程）
     * <p>
     * 避免 ThreadLocal 泄漏导致线程复用时因携带上次 id 而污染日志。
     * </p>
     */
    public static void clearRequestId() {
        // Clears the value for the calling thread only.
        sRequestId.remove();
    }

    // ========== 开关控制 ==========

    /**
     * 统一开关：是否上报日志到 CLS
     *
     * @param enabled true-开启上报, false-关闭上报
     */
    public static void setReportEnabled(boolean enabled) {
        // Only gates new reports. flush and destroy still run while reporting is disabled.
        sReportEnabled = enabled;
        LogUtil.i(TAG, "setReportEnabled: " + enabled);
    }

    // ========== 核心日志上报方法 ==========

    /**
     * 核心日志上报方法
     *
     * @param event  事件标识
     * @param level  日志级别：info、warn、error
     * @param params 日志内容，JSON字符串
     */
    public static void report(String event, String level, String params) {
        report(event, level, params, null);
    }

    /**
     * 核心日志上报方法（带 requestId）
     * <p>
     * {@code requestId} 传 {@code null} 时自动从 ThreadLocal 取值。
     * </p>
     *
     * @param event     事件标识
     * @param level     日志级别：info、warn、error
     * @param params    日志内容，JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void report(String event, String level, String params, String requestId) {
        // Reports are dropped, not buffered, while disabled, before init or after destroy.
        if (!sReportEnabled || !sInitialized || sContext == null) {
            return;
        }
        try {
            // Null defaults are event "", level "info" and params "{}".
            String safeEvent = event == null ? "" : event;
            String safeLevel = level == null ? "info" : level;
            String safeParams = params == null ? "{}" : params;

            // null means "use the thread's id". An explicit "" means "no id", and the
            // WithoutRequestId variants rely on this.
            String resolvedRequestId = requestId == null ? getRequestId() : requestId;

            LogItem logItem = new LogItem();
            logItem.PushBack("event", safeEvent);
            logItem.PushBack("level", safeLevel);
            logItem.PushBack("params", safeParams);
            // Common fields are appended after event, level and params.
            ClsLogItemBuilder.addCommonFields(logItem, resolvedRequestId);

            // The console line is written before track, so it appears even if the upload call then
            // fails.
            logReportEvent("report", null, safeEvent, safeLevel, safeParams, resolvedRequestId);
            track(logItem);
        } catch (InvalidDataException e) {
            LogUtil.e(TAG, "report failed: " + e.getMessage());
        }
    }

    /**
     * 核心日志上报方法（Map格式）
     * <p>Map会自动转换为JSON字符串</p>
     *
     * @param event  事件标识
     * @param level  日志级别：info、warn、error
     * @param params 日志内容，Map转为JSON字符串
     */
    public static void report(String event, String level, Map<String, String> params) {
        report(event, level, params, null);
    }

    /**
     * 核心日志上报方法（Map + requestId）
     *
     * @param event     事件标识
     * @param level     日志级别：info、warn、error
     * @param params    日志内容，Map转为JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void report(String event, String level, Map<String, String> params, String requestId) {
        // A null or empty map becomes null, which the string overload turns into "{}". Example: an
        // empty map is sent as params "{}".
        String paramsJson = (params != null && !params.isEmpty()) ? new JSONObject(params).toString() : null;
        report(event, level, paramsJson, requestId);
    }

    // ========== 便捷方法 ==========

    /**
     * 上报 info 级别日志
     *
     * @param event  事件标识
     * @param params 日志内容，JSON字符串
     */
    public static void reportInfo(String event, String params) {
        report(event, "info", params, null);
    }

    /**
     * 上报 info 级别日志（带 requestId）
     *
     * @param event     事件标识
     * @param params    日志内容，JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportInfo(String event, String params, String requestId) {
        report(event, "info", params, requestId);
    }

    /**
     * 上报 info 级别日志（Map格式）
     *
     * @param event  事件标识
     * @param params 日志内容，Map转为JSON字符串
     */
    public static void reportInfo(String event, Map<String, String> params) {
        report(event, "info", params, null);
    }

    /**
     * 上报 info 级别日志（Map格式 + requestId）
     *
     * @param event     事件标识
     * @param params    日志内容，Map转为JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportInfo(String event, Map<String, String> params, String requestId) {
        report(event, "info", params, requestId);
    }

    /**
     * 上报 info 级别日志（显式清空 requestId）
     * <p>显式传入空字符串，跳过 ThreadLocal 取值</p>
     *
     * @param event  事件标识
     * @param params 日志内容，Map转为JSON字符串
     */
    public static void reportInfoWithoutRequestId(String event, Map<String, String> params) {
        // "" rather than null, so the thread-local id is skipped.
        report(event, "info", params, "");
    }

    /**
     * 上报 info 级别日志（String格式，显式清空 requestId）
     * <p>显式传入空字符串，跳过 ThreadLocal 取值</p>
     *
     * @param event  事件标识
     * @param params 日志内容，JSON字符串
     */
    public static void reportInfoWithoutRequestId(String event, String params) {
        report(event, "info", params, "");
    }

    /**
     * 上报 warn 级别日志
     *
     * @param event  事件标识
     * @param params 日志内容，JSON字符串
     */
    public static void reportWarn(String event, String params) {
        report(event, "warn", params, null);
    }

    /**
     * 上报 warn 级别日志（带 requestId）
     *
     * @param event     事件标识
     * @param params    日志内容，JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportWarn(String event, String params, String requestId) {
        report(event, "warn", params, requestId);
    }

    /**
     * 上报 warn 级别日志（Map格式）
     *
     * @param event  事件标识
     * @param params 日志内容，Map转为JSON字符串
     */
    public static void reportWarn(String event, Map<String, String> params) {
        report(event, "warn", params, null);
    }

    /**
     * 上报 warn 级别日志（Map格式 + requestId）
     *
     * @param event     事件标识
     * @param params    日志内容，Map转为JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportWarn(String event, Map<String, String> params, String requestId) {
        report(event, "warn", params, requestId);
    }

    /**
     * 上报 error 级别日志
     *
     * @param event  事件标识
     * @param params 日志内容，JSON字符串
     */
    public static void reportError(String event, String params) {
        report(event, "error", params, null);
    }

    /**
     * 上报 error 级别日志（带 requestId）
     *
     * @param event     事件标识
     * @param params    日志内容，JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportError(String event, String params, String requestId) {
        report(event, "error", params, requestId);
    }

    /**
     * 上报 error 级别日志（Map格式）
     *
     * @param event  事件标识
     * @param params 日志内容，Map转为JSON字符串
     */
    public static void reportError(String event, Map<String, String> params) {
        report(event, "error", params, null);
    }

    /**
     * 上报 error 级别日志（Map格式 + requestId）
     *
     * @param event     事件标识
     * @param params    日志内容，Map转为JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportError(String event, Map<String, String> params, String requestId) {
        report(event, "error", params, requestId);
    }

    /**
     * 上报异常到 CLS
     * <p>
     * 接收一个 {@link Throwable} 对象，自动提取堆栈跟踪、异常类等信息并上报到 CLS，
     * 使用 WARN 级别，event 固定为 "catch_exception"，并从 ThreadLocal 自动填入 requestId。
     * </p>
     *
     * @param throwable 异常对象
     */
    public static void reportException(Throwable throwable) {
        reportException("catch_exception", throwable, null);
    }

    /**
     * 上报异常到 CLS（带 requestId）
     *
     * @param throwable 异常对象
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportException(Throwable throwable, String requestId) {
        reportException("catch_exception", throwable, requestId);
    }

    /**
     * 上报异常到 CLS（自定义 event）
     * <p>
     * 接收一个 {@link Throwable} 对象，自动提取堆栈跟踪、异常类等信息并上报到 CLS，
     * 使用 WARN 级别，并从 ThreadLocal 自动填入 requestId。
     * </p>
     *
     * @param event     事件标识
     * @param throwable 异常对象
     */
    public static void reportException(String event, Throwable throwable) {
        reportException(event, throwable, null);
    }

    /**
     * 上报异常到 CLS（自定义 event + requestId）
     *
     * @param event     事件标识
     * @param throwable 异常对象
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportException(String event, Throwable throwable, String requestId) {
        // A null throwable is ignored, as are all calls made while reporting is off.
        if (!sReportEnabled || !sInitialized || sContext == null || throwable == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("stack_trace", ClsLogItemBuilder.getStackTrace(throwable));
            params.put("exception_class", throwable.getClass().getName());
            String message = throwable.getMessage();
            // exception_message is added only when the message is non-empty.
            if (!TextUtils.isEmpty(message)) {
                params.put("exception_message", message);
            }
            report(event, "warn", params.toString(), requestId);
        } catch (Exception e) {
            LogUtil.e(TAG, "reportException failed: " + e.getMessage());
        }
    }

    /**
     * 插件日志上报方法
     * <p>增加 source 字段标识来源插件名，requestId 自动从 ThreadLocal 取值。</p>
     *
     * @param source 插件名称
     * @param event  事件标识
     * @param level  日志级别：info、warn、error
     * @param params 日志内容，JSON字符串
     */
    public static void reportPlugin(String source, String event, String level, String params) {
        reportPlugin(source, event, level, params, null);
    }

    /**
     * 插件日志上报方法（带 requestId）
     * <p>增加 source 字段标识来源插件名。</p>
     *
     * @param source    插件名称
     * @param event     事件标识
     * @param level     日志级别：info、warn、error
     * @param params    日志内容，JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportPlugin(String source, String event, String level, String params, String requestId) {
        if (!sReportEnabled || !sInitialized || sContext == null) {
            return;
        }
        try {
            // A null source is recorded as "unknown".
            String safeSource = source == null ? "unknown" : source;
            String safeEvent = event == null ? "" : event;
            String safeLevel = level == null ? "INFO" : level;
            String safeParams = params == null ? "{}" : params;

            String resolvedRequestId = requestId == null ? getRequestId() : requestId;

            LogItem logItem = new LogItem();
            logItem.PushBack("source", safeSource);
            logItem.PushBack("event", safeEvent);
            logItem.PushBack("level", safeLevel);
            // safeParams cannot be null here. The check only omits the field for "": an empty
            // string sends no params, while null sends "{}".
            if (!TextUtils.isEmpty(safeParams)) {
                logItem.PushBack("params", safeParams);
            }
            ClsLogItemBuilder.addCommonFields(logItem, resolvedRequestId);

            logReportEvent("reportPlugin", safeSource, safeEvent, safeLevel, safeParams, resolvedRequestId);
            track(logItem);
        } catch (InvalidDataException e) {
            LogUtil.e(TAG, "reportPlugin failed: " + e.getMessage());
        }
    }

    /**
     * 插件日志上报方法（Map格式）
     * <p>Map会自动转换为JSON字符串</p>
     *
     * @param source 插件名称
     * @param event  事件标识
     * @param level  日志级别：info、warn、error
     * @param params 日志内容，Map转为JSON字符串
     */
    public static void reportPlugin(String source, String event, String level, Map<String, String> params) {
        reportPlugin(source, event, level, params, null);
    }

    /**
     * 插件日志上报方法（Map格式 + requestId）
     *
     * @param source    插件名称
     * @param event     事件标识
     * @param level     日志级别：info、warn、error
     * @param params    日志内容，Map转为JSON字符串
     * @param requestId 请求 ID，传 null 则从 ThreadLocal 取
     */
    public static void reportPlugin(String source, String event, String level, Map<String, String> params, String requestId) {
        String paramsJson = (params != null && !params.isEmpty()) ? new JSONObject(params).toString() : null;
        reportPlugin(source, event, level, paramsJson, requestId);
    }

    /**
     * 立即发送所有缓存的日志
     */
    public static void flush() {
        // sContext is set only by a successful init, so this does nothing before init or after
        // destroy. Errors are logged and swallowed.
        if (sContext != null) {
            try {
                ClsDataAPI.sharedInstance(sContext).flush();
            } catch (Exception e) {
                LogUtil.e(TAG, "flush error: " + e.getMessage());
            }
        }
    }

    /**
     * 销毁 SDK，释放资源
     */
    public static synchronized void destroy() {
        if (sContext != null) {
            try {
                // Flushing before stopping the thread sends buffered items before the uploader
                // stops.
                ClsDataAPI.sharedInstance(sContext).flush();
                ClsDataAPI.sharedInstance(sContext).stopTrackThread();
            } catch (Exception e) {
                LogUtil.e(TAG, "destroy error: " + e.getMessage());
            }
        }

        // Runs even if stopping failed, so the SDK can be initialized again afterwards.
        sInitialized = false;
        sContext = null;
        sGlobalTags.clear();
        // Removes the id for the calling thread only; other threads keep theirs.
        sRequestId.remove();
        // Base params, provider and role info are cleared so a later init does not carry over the
        // previous user's data.
        ClsLogItemBuilder.setBaseParams(null);
        ClsLogItemBuilder.setCommonParamsProvider(null);
        ClsLogItemBuilder.clearRoleInfo();
        LogUtil.i(TAG, "CLS SDK destroyed");
    }

    // ========== 内部方法 ==========

    /**
     * 上报日志到 CLS
     *
     * @param logItem CLS 日志对象
     */
    private static void track(LogItem logItem) throws InvalidDataException {
        // If no shared instance is returned, the item is dropped without error.
        final ClsDataAPI api = ClsDataAPI.sharedInstance(sContext);
        if (api != null) {
            api.trackLog(logItem);
        }
    }

    /**
     * 打印日志上报事件详情
     *
     * @param methodName 方法名，用于标识是哪个上报方法
     * @param source     插件名称，report 时为 null 不输出
     * @param event      事件标识
     * @param level      日志级别
     * @param params     原始参数字符串
     * @param requestId  请求 ID
     */
    private static void logReportEvent(String methodName, String source, String event, String level, String params, String requestId) {
        try {
            // The console line is built from the common fields separately from the uploaded
            // LogItem.
            JSONObject logJson = ClsLogItemBuilder.buildCommonFieldsJson(requestId);
            if (source != null) {
                logJson.put("source", source);
            }
            logJson.put("event", event);
            logJson.put("level", level);
            // Params starting with "{" are embedded as a JSON object for readability. Malformed
            // JSON throws JSONException and falls back to the plain-text line below.
            if (!TextUtils.isEmpty(params) && params.startsWith("{")) {
                logJson.put("params", new JSONObject(params));
            } else if (!TextUtils.isEmpty(params)) {
                logJson.put("params", params);
            }
            LogUtil.i(TAG, methodName + " " + logJson.toString());
        } catch (JSONException e) {
            // The fallback line leaves out the common fields and the request id.
            StringBuilder sb = new StringBuilder(methodName);
            if (source != null) sb.append(" source=").append(source);
            sb.append(" event=").append(event)
              .append(", level=").append(level)
              .append(", params=").append(params);
            LogUtil.i(TAG, sb.toString());
        }
    }

    /**
     * Returns "" when the key is missing, when there is no metadata bundle, or on any lookup
     * failure, and never returns null.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(key, "");
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static String getAppName(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            return context.getPackageManager().getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取 Context
     */
    public static Context getContext() {
        // null before init and after destroy.
        return sContext;
    }

    /**
     * Context 是否可用
     */
    public static boolean hasContext() {
        return sContext != null;
    }
}
