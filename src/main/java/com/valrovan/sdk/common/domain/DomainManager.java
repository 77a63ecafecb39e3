/*
 * Singleton that resolves domain names by key from two maps. A single background init decodes
 * root_domain into the fallback map and reads its "f_sdk" entry as the base address. It then
 * fetches the dynamic map from that address through DomainApiService.fetch. The init thread counts
 * the latch down whatever the result, so awaitInit returns true once init has finished, even if it
 * failed. getDomain checks the dynamic map first and then the fallback map. Callers that need
 * dynamic values should call init, then awaitInit, then getDomain; before init finishes, lookups
 * can return fallback values or "". Each map is guarded by its own lock.
 */
package com.valrovan.sdk.common.domain;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.sdk.common.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 域名管理器
 * <pre>
 * 提供两份域名缓存：
 *   fallbackDomains — 解码 root_domain 得到，作为兜底
 *   dynamicDomains  —  调用 getApiAddress 后返回的动态域名
 *
 * getDomain("xxx") 时：先查 dynamicDomains，没有再查 fallbackDomains
 * init() 在后台线程异步初始化。
 * </pre>
 */
public class DomainManager {

    private static final String TAG = "DomainManager";

    /**
     * Key in the decoded root map whose value is the base address for the dynamic-domain request.
     */
    private static final String KEY_ROOT = "f_sdk";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DomainManager instance;

    /**
     * 动态域名（一级缓存）
     */
    private final Map<String, String> dynamicDomains = new HashMap<>();

    /**
     * 兜底域名（二级缓存）
     */
    private final Map<String, String> fallbackDomains = new HashMap<>();

    /**
     * 初始化栅栏，domain init 完成后 countdown，供 awaitInit 等待
     */
    private final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * CAS 标志，确保 init() 仅执行一次
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);

    private DomainManager() {
    }

    public static DomainManager getInstance() {
        if (instance == null) {
            synchronized (DomainManager.class) {
                if (instance == null) {
                    instance = new DomainManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 DomainManager：解析 root_domain，请求 getApiAddress。
     *
     * @param context       Application Context
     * @param rootDomain    原始 root_domain Base64(Base64) 值
     * @param appId         应用 ID，用于拼装请求参数
     * @param appKey        应用 Key
     * @param signKey       签名密钥
     */
    public void init(Context context, String rootDomain, String appId, String appKey, String signKey) {
        LogUtil.d(TAG, "init");
        // Only the first call starts a thread. Later calls return at once and their arguments are
        // ignored, and because the latch is never reset, init can't run a second time.
        if (!initStarted.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Step 1: 解码 root_domain 构建兜底缓存
                    Map<String, String> rootDomains = DomainCodec.decodeDomainMap(rootDomain);
                    // An empty decode result leaves the fallback map as it was, which is empty on
                    // the first run.
                    if (!rootDomains.isEmpty()) {
                        synchronized (fallbackDomains) {
                            fallbackDomains.clear();
                            fallbackDomains.putAll(rootDomains);
                        }
                    }
                    // 取出 f_sdk 域名
                    String apiAddress;
                    // Read under the lock because getDomain may run on other threads at the same
                    // time.
                    synchronized (fallbackDomains) {
                        apiAddress = fallbackDomains.get(KEY_ROOT);
                    }
                    // Without an f_sdk address no request is made. The finally block still counts
                    // the latch down, so waiters are released with fallback values only, or none
                    // at all.
                    if (TextUtils.isEmpty(apiAddress)) {
                        LogUtil.e(TAG, "root_domain 解码失败或缺少 f_sdk，无法请求动态域名");
                        return;
                    }

                    // Step 2: 请求动态域名
                    Map<String, String> dynamicResult = DomainApiService.fetch(context, apiAddress, appId, appKey, signKey);
                    // A null or empty fetch result leaves the dynamic map unchanged, so getDomain
                    // keeps serving fallback values.
                    if (dynamicResult != null && !dynamicResult.isEmpty()) {
                        synchronized (dynamicDomains) {
                            dynamicDomains.clear();
                            dynamicDomains.putAll(dynamicResult);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "domain init crashed", e);
                } finally {
                    // 无论成功与否都释放栅栏
                    int dCount;
                    synchronized (dynamicDomains) {
                        dCount = dynamicDomains.size();
                    }
                    int fCount;
                    synchronized (fallbackDomains) {
                        fCount = fallbackDomains.size();
                    }
                    // The source label only feeds the log line; lookups in getDomain do not depend
                    // on it.
                    String source = dCount > 0 ? "dynamic" : "fallback";
                    LogUtil.i(TAG, "domain init done: dynamic=" + dCount + ", fallback=" + fCount + ", using=" + source);
                    // Runs last, after both maps are written. A thread whose await returns true
                    // therefore sees the stored entries.
                    initLatch.countDown();
                }
            }
        }, "DomainInit").start();
    }

    /**
     * 等待域名初始化完成
     *
     * @param timeoutMillis 等待超时时间（毫秒）
     * @return true=域名已就绪，false=等待超时或被中断
     */
    public boolean awaitInit(long timeoutMillis) {
        try {
            // Returns false on timeout. If init was never called, the caller waits the full
            // timeout and then gets false.
            return initLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * 获取域名
     * <p>
     * 优先从 dynamicDomains（getApiAddress 返回的动态域名）查找，
     * 未命中再从 fallbackDomains（root_domain 兜底解析）查找。
     *
     * @param key 域名 key
     * @return 域名，不存在返回 ""
     */
    public String getDomain(String key) {
        LogUtil.d(TAG, "getDomain  : " + key);
        synchronized (dynamicDomains) {
            String val = dynamicDomains.get(key);
            LogUtil.d(TAG, "[domain] hit dynamic  : " + key + " -> " + val);
            // An empty dynamic value counts as a miss. For example, dynamic "log_path"="" with
            // fallback "log_path"="a" returns "a".
            if (!TextUtils.isEmpty(val)) {
                return val;
            }
        }
        synchronized (fallbackDomains) {
            String val = fallbackDomains.get(key);
            // A key missing from both maps returns "" rather than null.
            val = val != null ? val : "";
            LogUtil.d(TAG, "[domain] hit fallback : " + key + " -> " + val);
            return val;
        }
    }

}
