/*
 * The outcome of one request: a success flag, response headers, the parsed data, a code, a message
 * and a request id. The code is the server's envelope code for 2xx responses, the HTTP status for
 * other statuses, and -1 for transport failures. The request id comes from the body, the response
 * header, or the what value in those same cases.
 */
package com.sdk.features.monitor.network.http;

import com.valrovan.sdk.common.base.network.Headers;

/**
 * 请求结果的包装
 */

public class Result<T> {
    /**
     * 是否成功
     */
    private boolean isSucceed;

    /**
     * 是否来自缓存
     */
    private boolean isFromCache;

    /**
     * response头
     */
    private Headers mHeaders;

    /**
     * 最终的数据实体
     */
    private T mData;

    /**
     * 响应码
     */
    private int mCode;

    /**
     * 错误异常
     */
    private String mMessage;

    /**
     * 请求id
     */
    private String mRequestId;

    public Result(boolean isSucceed, Headers headers, T data, int code, String message, String requestId) {
        this.isSucceed = isSucceed;
        this.mHeaders = headers;
        this.mData = data;
        this.mCode = code;
        this.mMessage = message;
        this.mRequestId = requestId;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    /**
     * The only field that changes after construction. DefaultResponseListener.onSucceed sets it;
     * it stays false for results built in onFailed.
     */
    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public Headers headers() {
        return mHeaders;
    }

    public T getData() {
        return mData;
    }

    public int code() {
        return mCode;
    }

    /**
     * Also returns the message on success, where it may be the server's msg or the default success
     * text.
     */
    public String error() {
        return mMessage;
    }

    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public String toString() {
        return "Result{" +
                "isSucceed=" + isSucceed +
                ", isFromCache=" + isFromCache +
                ", mHeaders=" + mHeaders +
                ", mData=" + mData +
                ", mCode=" + mCode +
                ", mMessage='" + mMessage + '\'' +
                ", mRequestId='" + mRequestId + '\'' +
                '}';
    }
}
