/*
 * Wraps the static Sentry API behind null and readiness checks. init configures Sentry once. Every
 * other method except close first asks isInitialized, which is true after init or whenever Sentry
 * was enabled elsewhere, and returns silently otherwise. Empty strings count as absent, so they
 * skip an event, tag or field instead of sending blanks. User, tags and extras go on the global
 * scope, while the three-argument captureException keeps its tag and extra on a one-off scope.
 * close resets the flag so init can configure Sentry again.
 */
package com.valrovan.sdk.common.sentry;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.sdk.common.core.utils.LogUtil;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

/**
 * Sentry SDK 封装
 *
 * <p>通过静态方法提供初始化、异常与消息捕获、用户与标签、面包屑、扩展信息、刷新与关闭等操作。
 * 除 {@code init()} 外，各方法在 Sentry 未初始化（且未被外部启用）时直接返回。</p>
 */
public class LNSentrySDK {

    private static final String TAG = "LNSentrySDK";

    /**
     * Volatile so that threads reading it outside the synchronized init and close see the latest
     * value. It is only a fast path, since isInitialized also consults Sentry.
     */
    private static volatile boolean sInitialized = false;

    private LNSentrySDK() {
        // 工具类，禁止实例化
    }

    // =========================================================================
    // 初始化
    // =========================================================================

    /**
     * 初始化 Sentry SDK
     *
     * <p>若本类已初始化或 Sentry 已被外部启用，则跳过初始化，仅标记为已就绪。</p>
     *
     * @param context Context
     * @param dsn     Sentry DSN
     */
    public static synchronized void init(Context context, String dsn) {
        // Bad arguments are logged and ignored, leaving any earlier state unchanged.
        if (context == null || TextUtils.isEmpty(dsn)) {
            LogUtil.e(TAG, "init failed: context or dsn is null");
            return;
        }
        // When other code already started Sentry, its options are left as they are, and the flag
        // is set so this class treats Sentry as ready.
        if (sInitialized || Sentry.isEnabled()) {
            LogUtil.i(TAG, "Sentry already initialized, skip");
            sInitialized = true;
            return;
        }

        SentryAndroid.init(context, options -> {
            // A backgrounded session ends after 30000 ms (30 s), and the main thread must block
            // for 5000 ms (5 s) before an ANR is reported. Native crashes, thread lists and stack
            // traces on messages are included.
            options.setDsn(dsn);
            options.setEnableAutoSessionTracking(true);
            options.setSessionTrackingIntervalMillis(30000L);
            options.setAnrEnabled(true);
            options.setAnrTimeoutIntervalMillis(5000L);
            options.setDebug(false);
            options.setEnableNdk(true);
            options.setAttachThreads(true);
            options.setAttachStacktrace(true);
        });
        // Set only after SentryAndroid.init returns, so an exception thrown there leaves the class
        // unready.
        sInitialized = true;
        LogUtil.i(TAG, "Sentry initialized manually, dsn=" + maskDsn(dsn));
    }

    /**
     * 当前 Sentry SDK 是否已初始化（或已被外部启用）
     */
    public static boolean isInitialized() {
        // Checked on every call, so Sentry enabled by other code counts as ready without going
        // through init.
        return sInitialized || Sentry.isEnabled();
    }

    // =========================================================================
    // 捕获异常
    // =========================================================================

    /**
     * 捕获异常
     *
     * @param throwable 异常对象
     */
    public static void captureException(Throwable throwable) {
        if (!isInitialized() || throwable == null) return;
        Sentry.captureException(throwable);
        LogUtil.i(TAG, "captureException: " + throwable.getClass().getSimpleName() + " - " + throwable.getMessage());
    }

    /**
     * 捕获异常并在 withScope 回调中设置扩展信息
     *
     * <p>tag/extra 只设置在本次事件的 scope 上
     *
     * @param throwable 异常对象
     * @param method    方法名（对应 event_name tag）
     * @param data      扩展数据（对应 ext key）
     */
    public static void captureException(Throwable throwable, String method, String data) {
        if (!isInitialized() || throwable == null) return;
        // Empty strings are folded into null so that an empty method or data adds no tag or extra.
        // The locals are final so the lambda can capture them.
        final String safeMethod = !TextUtils.isEmpty(method) ? method : null;
        final String safeData = !TextUtils.isEmpty(data) ? data : null;
        // withScope gives the callback a temporary scope, so event_name and ext go on this event
        // only and do not carry into later events.
        Sentry.withScope(scope -> {
            if (safeMethod != null) {
                scope.setTag("event_name", safeMethod);
            }
            if (safeData != null) {
                scope.setExtra("ext", safeData);
            }
            Sentry.captureException(throwable);
        });
        // Logs the raw method argument, which prints as "null" when none was given.
        LogUtil.i(TAG, "captureException: " + method + " - " + throwable.getClass().getSimpleName());
    }

    // =========================================================================
    // 捕获消息
    // =========================================================================

    /**
     * 捕获消息（默认 INFO 级别）
     *
     * @param message 消息内容
     */
    public static void captureMessage(String message) {
        captureMessage(message, SentryLevel.INFO);
    }

    /**
     * 捕获消息（指定级别）
     *
     * @param message 消息内容
     * @param level   消息级别
     */
    public static void captureMessage(String message, SentryLevel level) {
        if (!isInitialized() || TextUtils.isEmpty(message)) return;
        Sentry.captureMessage(message, level);
        LogUtil.i(TAG, "captureMessage: " + level + " - " + message);
    }

    // =========================================================================
    // 用户与标签
    // =========================================================================

    /**
     * 设置用户信息
     *
     * @param fuUid      融合 SDK 用户 ID（对应 Sentry User.id）
     * @param accountId  账号 ID（对应 extra user_id_52）
     * @param loginToken 登录令牌（对应 extra login_token）
     */
    public static void setUser(String fuUid, String accountId, String loginToken) {
        if (!isInitialized()) return;
        // A fresh User replaces any previous one, so fields from an earlier login are not carried
        // over. With an empty fuUid the user is still set, just without an id.
        User user = new User();
        if (!TextUtils.isEmpty(fuUid)) {
            user.setId(fuUid);
        }
        Sentry.setUser(user);
        // The account id and the masked token are global extras, not user fields, so clearUser
        // does not remove them. A later call with empty values also leaves the old ones in place.
        if (!TextUtils.isEmpty(accountId)) {
            Sentry.setExtra("user_id_52", accountId);
        }
        if (!TextUtils.isEmpty(loginToken)) {
            Sentry.setExtra("login_token", maskToken(loginToken));
        }
    }

    /**
     * 清除用户信息
     */
    public static void clearUser() {
        if (!isInitialized()) return;
        Sentry.setUser(null);
        LogUtil.i(TAG, "clearUser");
    }

    /**
     * 设置标签（用于在 Sentry 后台筛选异常）
     *
     * @param key   标签键
     * @param value 标签值
     */
    public static void setTag(String key, String value) {
        if (!isInitialized() || TextUtils.isEmpty(key)) return;
        // A null value is stored as an empty string so the key is still set.
        Sentry.setTag(key, value != null ? value : "");
    }

    /**
     * 移除标签
     *
     * @param key 标签键
     */
    public static void removeTag(String key) {
        if (!isInitialized() || TextUtils.isEmpty(key)) return;
        Sentry.removeTag(key);
    }

    // =========================================================================
    // 面包屑
    // =========================================================================

    /**
     * 添加面包屑（记录操作轨迹，异常时辅助定位）
     *
     * @param message   面包屑内容
     * @param category  分类（如 "login"、"pay"、"role"）
     */
    public static void addBreadcrumb(String message, String category) {
        if (!isInitialized() || TextUtils.isEmpty(message)) return;
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setMessage(message);
        if (!TextUtils.isEmpty(category)) {
            breadcrumb.setCategory(category);
        }
        // The level is fixed at INFO and no type is set; the four-argument overload lets the
        // caller choose both.
        breadcrumb.setLevel(SentryLevel.INFO);
        Sentry.addBreadcrumb(breadcrumb);
    }

    /**
     * 添加面包屑（完整参数版，支持 type 和 level 自定义）
     *
     * @param message        面包屑内容
     * @param category       分类（如 "login"、"pay"、"role"）
     * @param breadcrumbType 面包屑类型（可为 null）
     * @param level          严重级别（可为 null，默认 INFO）
     */
    public static void addBreadcrumb(String message, String category, String breadcrumbType, SentryLevel level) {
        if (!isInitialized() || TextUtils.isEmpty(message)) return;
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setMessage(message);
        if (!TextUtils.isEmpty(category)) {
            breadcrumb.setCategory(category);
        }
        if (!TextUtils.isEmpty(breadcrumbType)) {
            breadcrumb.setType(breadcrumbType);
        }
        // A null level falls back to INFO, the same level the two-argument overload uses.
        if (level != null) {
            breadcrumb.setLevel(level);
        } else {
            breadcrumb.setLevel(SentryLevel.INFO);
        }
        Sentry.addBreadcrumb(breadcrumb);
    }

    // =========================================================================
    // 扩展信息
    // =========================================================================

    /**
     * 设置扩展信息（Sentry 后台 Extra 区域展示）
     *
     * @param key   扩展键
     * @param value 扩展值
     */
    public static void setExtra(String key, String value) {
        if (!isInitialized() || TextUtils.isEmpty(key)) return;
        Sentry.setExtra(key, value != null ? value : "");
    }

    // =========================================================================
    // 刷新与关闭
    // =========================================================================

    /**
     * 立即刷新缓冲区中的事件到 Sentry 服务器（最多等待 5 秒）
     */
    public static void flush() {
        if (!isInitialized()) return;
        // Blocks the caller until queued events are sent or 5000 ms pass.
        Sentry.flush(5000);
    }

    /**
     * 关闭 Sentry
     */
    public static synchronized void close() {
        // Uses the same test as isInitialized, so a Sentry started by other code is closed too.
        // Clearing the flag afterwards lets init run again.
        if (sInitialized || Sentry.isEnabled()) {
            Sentry.close();
            sInitialized = false;
            LogUtil.i(TAG, "Sentry closed");
        }
    }

    // =========================================================================
    // 内部工具
    // =========================================================================

    /**
     * 令牌脱敏：≤4 位全星号，>4 位首2+中间***+末2
     */
    private static String maskToken(String str) {
        if (TextUtils.isEmpty(str)) return "";
        if (str.length() <= 4) return "****";
        // Keeps the first and last two characters, e.g. "abcdefgh" becomes "ab***gh".
        return str.substring(0, 2) + "***" + str.substring(str.length() - 2);
    }

    /**
     * DSN 脱敏打印（隐藏密钥部分）
     *
     * <p>DSN 格式为 https://key@host/projectId，
     * 其中 key 为敏感信息，仅保留协议头与 @ 之后的部分
     */
    private static String maskDsn(String dsn) {
        if (TextUtils.isEmpty(dsn)) return "";
        int atIdx = dsn.indexOf('@');
        if (atIdx > 0) {
            String prefix = "";
            int schemeIdx = dsn.indexOf("://");
            if (schemeIdx > 0) {
                prefix = dsn.substring(0, schemeIdx + 3);
            }
            String suffix = dsn.substring(atIdx);
            return prefix + "***" + suffix;
        }
        return "***";
    }
}
