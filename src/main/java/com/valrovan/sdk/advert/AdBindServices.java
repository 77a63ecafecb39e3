/*
 * Fetches an ad attribution result for one device, user, game version and channel version, and
 * serves it from SharedPreferences while a stored copy is under an hour old. On a miss it builds
 * signed form parameters. Only the first caller for a cache key sends the POST; later callers with
 * the same key just queue their callbacks in sPendingRequests. When the POST answers, a success is
 * stored with a timestamp, and every queued callback gets the same result through dispatchPending.
 * That call also clears the key, so the next miss sends a fresh request.
 */
package com.valrovan.sdk.advert;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrovan.sdk.advert.common.AdHttpServices;
import com.valrovan.sdk.advert.common.Constant;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.common.domain.DomainManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 广告归因服务层。
 * 负责组装请求参数、签名、发起网络请求，并附带结果缓存。
 *
 * <p>缓存：1 小时内命中缓存时直接返回缓存值，不再发起远端请求。</p>
 */
public class AdBindServices {

    private static final String TAG = "AdBindServices";

    /**
     * Each preference entry is keyed by buildCacheKey and holds a JSON wrapper with the save time
     * in milliseconds under "time" and the server's object under "data".
     */
    private static final String CACHE_SP_NAME = "ln_advert_cache";
    private static final String CACHE_KEY_TIME = "time";
    private static final String CACHE_KEY_DATA = "data";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; the long literal keeps the product in long arithmetic.
     */
    private static final long CACHE_TTL_MS = 60L * 60 * 1000; // 1 小时

    /**
     * 单 key 并发合并：同 key 请求进行中时，仅首个请求真正发往服务端，其余调用排队等候。
     * 首次请求返回后，成功结果写缓存并分发给队列；失败时同样分发错误。
     */
    private static final ConcurrentHashMap<String, List<AdBindCallback>> sPendingRequests = new ConcurrentHashMap<>();

    /**
     * 归因回调
     */
    public interface AdBindCallback extends AdHttpServices.HttpCallback {
    }

    /**
     * 请求归因结果。
     *
     * <p>行为：
     * <ul>
     *   <li>缓存命中（1 小时内）：直接回调缓存结果，不发起网络；</li>
     *   <li>同 key 正在请求：把 callback 入队，等首个请求结果统一分发；</li>
     *   <li>否则：真正发起远端请求，结果写缓存并分发。</li>
     * </ul></p>
     *
     * @param context         上下文
     * @param uid             游戏用户ID（对应 ln_uid）
     * @param app             fusion-appid
     * @param channelNo       渠道号
     * @param competitorType  渠道版本号（对应 package_campaign）
     * @param deviceId        设备ID（对应 uuid）
     * @param oaid            oaid
     * @param signKey         签名密钥（从 advert.json 读取）
     * @param callback        回调
     */
    public static void request(final Context context,
                               final String uid,
                               final String app,
                               final String channelNo,
                               final String competitorType,
                               final String deviceId,
                               final String oaid,
                               final String signKey,
                               final AdBindCallback callback) {

        // Only the application context is passed on to the cache helpers and postJson.
        final Context appContext = context.getApplicationContext();
        // The key is built before the cache check so that the cache lookup and the merge queue use
        // the same identity.
        final String cacheKey = buildCacheKey(deviceId, uid, competitorType);

        // ① 1 小时内命中缓存则直接返回，不发起二次请求
        JSONObject cached = readCache(appContext, cacheKey);
        // A hit answers synchronously on the caller's thread and never joins the pending queue.
        if (cached != null) {
            LogUtil.d(TAG, "request hit cache within 1h, skip remote request, key=" + cacheKey);
            callback.onSuccess(cached);
            return;
        }

        // UUID text without dashes is 32 hex digits, so the id is 35 characters, for example "LN-"
        // followed by 32 digits.
        final String lnRequestId = "LN-" + UUID.randomUUID().toString().replace("-", "");
        // The timestamp is whole seconds since the epoch; the same value is signed and sent as
        // "time", so the two must not be computed separately.
        final long timeSec = System.currentTimeMillis() / 1000L;
        final String sign = AdBindSignUtil.sign(uid, app, timeSec, lnRequestId, signKey);

        // The base URL comes from the "zhitou_sdk" entry; without it, the caller fails before
        // queuing, so no pending entry is left behind.
        String domain = DomainManager.getInstance().getDomain("zhitou_sdk");
        if (TextUtils.isEmpty(domain)) {
            LogUtil.e(TAG, "request error: domain is empty");
            callback.onFailure("域名配置缺失");
            return;
        }
        final String url = domain + Constant.AD_BIND_PATH;

        // LinkedHashMap keeps the insertion order, so the log line and the sent form list fields
        // in this order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ln_uid", uid);
        params.put("app", app);
        // Null optional values are sent as empty strings rather than the text "null"; uid and app
        // are put as given.
        params.put("channel_no", channelNo == null ? "" : channelNo);
        params.put("package_campaign", competitorType == null ? "" : competitorType);
        params.put("uuid", deviceId == null ? "" : deviceId);
        params.put("oaid", oaid == null ? "" : oaid);
        params.put("os", "android");
        params.put("time", String.valueOf(timeSec));
        params.put("ln_request_id", lnRequestId);
        params.put("sign", sign);

        LogUtil.d(TAG, "request url=" + url + ", params=" + params);

        // ② 并发合并：同 key 仅首个请求真正发出，其他调用入队等待
        boolean shouldSendRequest = false;
        int pendingCount;
        // The check-and-insert runs under one lock with dispatchPending's remove, so a caller
        // either joins a live list or creates a new one, never a list that was already dispatched.
        synchronized (sPendingRequests) {
            List<AdBindCallback> pending = sPendingRequests.get(cacheKey);
            if (pending == null) {
                pending = new ArrayList<>();
                sPendingRequests.put(cacheKey, pending);
                shouldSendRequest = true;
            }
            pending.add(callback);
            pendingCount = pending.size();
        }
        // Merged callers return here; their own request id, time and sign go unused, and they get
        // the first caller's result.
        if (!shouldSendRequest) {
            LogUtil.d(TAG, "request in flight, merge callback, pending=" + pendingCount + ", key=" + cacheKey);
            return;
        }

        // ③ 真正发起远端请求
        AdHttpServices.postJson(appContext, url, params, new AdBindCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The cache is written before dispatch, so a request arriving after the queue
                // clears can hit the cache instead of sending again.
                saveCache(appContext, cacheKey, data);
                dispatchPending(cacheKey, data, null);
            }

            @Override
            public void onFailure(String errorMsg) {
                // Failures are not cached, so the next call after a failure sends a new request.
                dispatchPending(cacheKey, null, errorMsg);
            }
        });
    }

    /**
     * 把队列中的所有回调按结果分发并清理。
     */
    private static void dispatchPending(String cacheKey, JSONObject data, String errorMsg) {
        List<AdBindCallback> pending;
        synchronized (sPendingRequests) {
            // Removing the list under the lock ends the merge window; callbacks then run outside
            // the lock, so a callback that calls request again starts a new entry instead of
            // blocking.
            pending = sPendingRequests.remove(cacheKey);
        }
        // A missing list means the key was already dispatched, so nothing is called twice.
        if (pending == null) return;
        for (AdBindCallback cb : pending) {
            if (cb == null) continue;
            // A null data object goes to the failure path, with the given errorMsg passed on even
            // if it is null.
            if (data != null) {
                cb.onSuccess(data);
            } else {
                cb.onFailure(errorMsg);
            }
        }
    }

    /**
     * 缓存键：uuid + 游戏用户ID（ln_uid）+ 联运版本号（ln_ver_game）+ 渠道版本号（package_campaign，即 competitorType）。
     */
    private static String buildCacheKey(String deviceId, String uid, String competitorType) {
        String lnVerGame = ConfigWrapper.getInstance().get("ln_ver_game", "");
        // Null competitorType becomes empty, but a null deviceId or uid is joined as "null"; for
        // example "d1", "42", version "3" and null give "d1|42|3|".
        return deviceId + "|" + uid + "|" + lnVerGame + "|" + (competitorType == null ? "" : competitorType);
    }

    private static JSONObject readCache(Context context, String cacheKey) {
        try {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
            String raw = sp.getString(cacheKey, "");
            if (TextUtils.isEmpty(raw)) return null;
            JSONObject wrapper = new JSONObject(raw);
            long time = wrapper.optLong(CACHE_KEY_TIME, 0L);
            // A wrapper without "time" reads as 0, so it counts as expired, and the stale entry is
            // removed before returning a miss.
            if (System.currentTimeMillis() - time > CACHE_TTL_MS) {
                sp.edit().remove(cacheKey).apply();
                return null;
            }
            JSONObject data = wrapper.optJSONObject(CACHE_KEY_DATA);
            if (data == null) return null;
            // The result is re-parsed from its text, so the caller gets a new object separate from
            // the parsed wrapper.
            return new JSONObject(data.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "readCache error: " + e);
            return null;
        }
    }

    private static void saveCache(Context context, String cacheKey, JSONObject data) {
        try {
            JSONObject wrapper = new JSONObject();
            // The save time is taken when the response arrives, so the one-hour window runs from
            // the response, not from the request.
            wrapper.put(CACHE_KEY_TIME, System.currentTimeMillis());
            wrapper.put(CACHE_KEY_DATA, data);
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putString(cacheKey, wrapper.toString()).apply();
        } catch (Exception e) {
            LogUtil.e(TAG, "saveCache error: " + e);
        }
    }
}
