/*
 * Sends POST requests through the NoHttp request queue and hands the caller either a parsed JSON
 * object or an error message, always on the Android main thread. postJson first makes sure NoHttp
 * is set up once per process, using a volatile flag checked outside and inside a class-level lock.
 * It then adds each map entry as a request parameter and queues the request. The response listener
 * sends an empty body, an unparsable body or a network failure to onFailure, and a parsed object
 * to onSuccess. Both outcomes are posted through the shared main-looper Handler, whichever thread
 * the listener runs on.
 */
package com.valrovan.sdk.advert.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrovan.sdk.common.base.network.InitializationConfig;
import com.valrovan.sdk.common.base.network.NoHttp;
import com.valrovan.sdk.common.base.network.RequestMethod;
import com.valrovan.sdk.common.base.network.rest.OnResponseListener;
import com.valrovan.sdk.common.base.network.rest.Request;
import com.valrovan.sdk.common.base.network.rest.Response;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.common.okhttp.OkHttpNetworkExecutor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 广告侧 HTTP 封装，基于 NoHttp 请求队列，回调在主线程执行。
 */
public class AdHttpServices {
    private static final String TAG = "AdHttpServices";
    /**
     * Bound to the main looper when the class loads; every callback delivery is posted through it
     * so callers can touch UI directly.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the unlocked first check in ensureNoHttpInitialized sees a true value written
     * inside the lock by another thread.
     */
    private static volatile boolean sNoHttpInitialized;

    public interface HttpCallback {
        void onSuccess(JSONObject json);

        void onFailure(String errorMsg);
    }

    /**
     * Both params and callback are used without a null check, so both must be non-null; an empty
     * map sends a POST with no parameters.
     */
    public static void postJson(Context context, String url, Map<String, String> params, final HttpCallback callback) {
        // Must run before createStringRequest and getRequestQueueInstance, which rely on NoHttp
        // being initialised.
        ensureNoHttpInitialized(context);
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.add(entry.getKey(), entry.getValue());
        }
        // The what code 0 is ignored by this listener, so several concurrent requests are told
        // apart only by their own callbacks.
        NoHttp.getRequestQueueInstance().add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String body = response.get();
                LogUtil.d(TAG, "response code=" + response.responseCode() + ", body=" + body);
                // A successful HTTP response with an empty body still counts as failure, e.g.
                // status 200 with "" yields the empty-response message.
                if (TextUtils.isEmpty(body)) {
                    postFailure(callback, "服务响应为空");
                    return;
                }
                // Null means the body was not a JSON object; a JSON array such as "[1,2]" also
                // ends up here because JSONObject rejects it.
                final JSONObject json = parseJson(body);
                if (json != null) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json);
                        }
                    });
                } else {
                    postFailure(callback, "响应解析失败");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Exception exception = response.getException();
                LogUtil.e(TAG, "request error: " + exception);
                // Falls back to the generic network-failure text when the exception or its message
                // is null.
                postFailure(callback, exception != null && exception.getMessage() != null ? exception.getMessage() : "网络请求失败");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Swallows any parse exception and returns null after logging it, so callers test for null
     * instead of catching.
     */
    private static JSONObject parseJson(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes final arguments so the posted Runnable can capture them; onFailure therefore runs
     * later on the main thread, not inline.
     */
    private static void postFailure(final HttpCallback callback, final String errorMsg) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorMsg);
            }
        });
    }

    private static void ensureNoHttpInitialized(Context context) {
        if (sNoHttpInitialized) {
            return;
        }
        // Second check inside the lock stops two threads that both passed the first check from
        // initialising NoHttp twice.
        synchronized (AdHttpServices.class) {
            if (sNoHttpInitialized) {
                return;
            }
            // 15 seconds converts to 15000 ms, cast to int for the builder; requests use the
            // OkHttp-based executor.
            InitializationConfig config = InitializationConfig.newBuilder(context)
                    .connectionTimeout((int) TimeUnit.SECONDS.toMillis(15))
                    .readTimeout((int) TimeUnit.SECONDS.toMillis(15))
                    .networkExecutor(new OkHttpNetworkExecutor())
                    .build();
            NoHttp.initialize(config);
            // Set only after initialize returns, so if initialize throws the flag stays false and
            // the next call retries.
            sNoHttpInitialized = true;
        }
    }
}
