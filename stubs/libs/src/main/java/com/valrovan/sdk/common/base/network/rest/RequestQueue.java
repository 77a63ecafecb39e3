/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network.rest;

import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.common.base.network.NoHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests on three worker threads and calls the listeners on the main thread. */
public class RequestQueue {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "NoHttp");
        t.setDaemon(true);
        return t;
    });
    private final List<Request<?>> mRequests = new ArrayList<>();

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (mExecutor.isShutdown()) {
            return;
        }
        synchronized (mRequests) {
            mRequests.add(request);
        }
        mMainHandler.post(() -> listener.onStart(what));
        mExecutor.execute(() -> {
            final Response<T> response = NoHttp.startRequestSync(request);
            synchronized (mRequests) {
                mRequests.remove(request);
            }
            mMainHandler.post(() -> {
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    public void cancelBySign(Object sign) {
        synchronized (mRequests) {
            for (Request<?> request : mRequests) {
                if (sign != null && sign.equals(request.getCancelSign())) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (mRequests) {
            for (Request<?> request : mRequests) {
                request.cancel();
            }
        }
    }

    /** Takes no more requests; the ones running still finish. */
    public void stop() {
        mExecutor.shutdown();
    }

    public boolean isStopped() {
        return mExecutor.isShutdown();
    }
}
