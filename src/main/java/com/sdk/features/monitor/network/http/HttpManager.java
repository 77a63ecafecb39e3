/*
 * Owns the request queue that monitor requests are added to. init configures NoHttp with the
 * connect and read timeouts from InitConfig, an OkHttp executor and three retries. request wraps
 * the caller's callback in a DefaultResponseListener and queues it under a what id. cancelBySign,
 * cancelAll and stop act on that same queue.
 */
package com.sdk.features.monitor.network.http;

import android.content.Context;

import com.valrovan.sdk.common.base.network.InitializationConfig;
import com.valrovan.sdk.common.base.network.NoHttp;
import com.valrovan.sdk.common.base.network.rest.RequestQueue;
import com.valrovan.sdk.common.okhttp.OkHttpNetworkExecutor;
import com.sdk.features.monitor.InitConfig;

/**
 * 请求管理器
 */
public class HttpManager {

    /**
     * INSTANCE.
     */
    private static volatile HttpManager INSTANCE;

    /**
     * 请求队列实例
     */
    private final RequestQueue requestQueue = NoHttp.getRequestQueueInstance();

    /**
     * 单例模式
     */
    public static HttpManager getInstance() {
        // Double-checked locking. Because INSTANCE is volatile, a thread that skips the lock sees
        // a fully constructed object.
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }

        }
        return INSTANCE;
    }

    public void init(InitConfig config) {
        NoHttp.initialize(InitializationConfig.newBuilder(config.getContext())
                .connectionTimeout(config.getConnectTimeout())
                .readTimeout(config.getReadTimeout())
                .networkExecutor(new OkHttpNetworkExecutor()) //设置底层方案
                .retry(3)
                .build()
        );
    }

    /**
     * 添加一个请求
     *
     * @param context  Context
     * @param request  {@link AbstractRequest}.
     * @param callback callback {@link HttpCallback}.
     */
    public <T> void request(Context context, AbstractRequest<T> request, HttpCallback<T> callback) {
        // A request queued without a what id uses 0.
        request(0, context, request, callback);
    }

    /**
     * 添加一个请求
     *
     * @param context  Context
     * @param request  {@link AbstractRequest}.
     * @param callback callback {@link HttpCallback}.
     */
    public <T> void request(int what, Context context, AbstractRequest<T> request, HttpCallback<T> callback) {

        // A new listener is created per request, so each one carries only its own request's
        // callback.
        requestQueue.add(what, request, new DefaultResponseListener<>(context, callback));
    }


    /**
     * The sign is matched against the cancel sign that a request carries. AbstractRequest sets
     * that sign to its random request id.
     */
    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }


    public void cancelAll() {
        requestQueue.cancelAll();
    }


    public void stop() {
        requestQueue.stop();
    }
}
