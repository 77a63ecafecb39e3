/*
 * Adapts the request queue's callbacks to HttpCallback. On success, it forwards the Result built
 * by AbstractRequest.parseResponse, marked with whether it came from cache. On failure, it builds
 * a failed Result with code -1 and a message chosen by the exception type. When a request
 * finishes, its what value is passed to HttpManager.cancelBySign.
 */
package com.sdk.features.monitor.network.http;

import android.content.Context;

import com.valrovan.sdk.common.base.network.error.NetworkError;
import com.valrovan.sdk.common.base.network.error.TimeoutError;
import com.valrovan.sdk.common.base.network.error.URLError;
import com.valrovan.sdk.common.base.network.error.UnKnownHostError;
import com.valrovan.sdk.common.base.network.rest.OnResponseListener;
import com.valrovan.sdk.common.base.network.rest.Response;
import com.valrovan.sdk.common.core.utils.LogUtil;

public class DefaultResponseListener<T> implements OnResponseListener<Result<T>> {

    private Context mContext;
    private HttpCallback<T> mHttpCallback;

    public DefaultResponseListener(Context context, HttpCallback<T> listener) {
        this.mContext = context;
        this.mHttpCallback = listener;
    }


    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<Result<T>> response) {
        LogUtil.i("Monitor, DefaultResponseListener onSucceed what = " + what + " response = " + response.toString());
        Result<T> result = response.get();
        // 添加是否来自缓存判断
        result.setFromCache(response.isFromCache());
        // A null callback is allowed; the result is then dropped.
        if (mHttpCallback != null) {
            mHttpCallback.onResponse(result);
        }
    }

    @Override
    public void onFailed(int what, Response<Result<T>> response) {
        Exception exception = response.getException();
        LogUtil.i("Monitor, DefaultResponseListener onFailed what = " + what + " response = " + response.toString() + " exception = " + exception.toString());
        String error;
        // The order of these checks decides the message when an exception matches more than one
        // type. Any other exception gets a generic unknown-error text.
        if (exception instanceof NetworkError) {// 网络不可用。
            error = "网络不可用，请检查网络";
        } else if (exception instanceof TimeoutError) {// 请求超时。
            error = "连接服务器超时";
        } else if (exception instanceof UnKnownHostError) {// 找不到服务器。
            error = "没有找到Url指定的服务器";
        } else if (exception instanceof URLError) {// URL是错的。
            error = "Url格式错误啦";
        } else {
            error = "发生未知异常";
        }
        if (mHttpCallback != null) {
            Result<T> resultFinal = new Result<>(
                    false,
                    response.getHeaders(),
                    null,
                    -1,
                    error,
                    what + "");
            mHttpCallback.onResponse(resultFinal);
        }

    }

    @Override
    public void onFinish(int what) {
        HttpManager.getInstance().cancelBySign(what);
    }
}
