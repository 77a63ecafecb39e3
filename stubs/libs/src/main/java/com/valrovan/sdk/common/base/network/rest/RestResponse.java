/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network.rest;

import com.valrovan.sdk.common.base.network.Headers;

public class RestResponse<T> implements Response<T> {

    private final Headers mHeaders;
    private final T mResult;
    private final Exception mException;

    public RestResponse(Headers headers, T result, Exception exception) {
        mHeaders = headers;
        mResult = result;
        mException = exception;
    }

    @Override
    public T get() {
        return mResult;
    }

    @Override
    public boolean isSucceed() {
        return mException == null;
    }

    /** This stand-in keeps no cache. */
    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public Exception getException() {
        return mException;
    }

    @Override
    public Headers getHeaders() {
        return mHeaders;
    }

    @Override
    public int responseCode() {
        return mHeaders.getResponseCode();
    }

    @Override
    public String toString() {
        return "Response{" + mHeaders + ", result=" + mResult + ", exception=" + mException + "}";
    }
}
