/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network.rest;

import com.valrovan.sdk.common.base.network.BasicRequest;
import com.valrovan.sdk.common.base.network.Headers;
import com.valrovan.sdk.common.base.network.RequestMethod;

public abstract class Request<T> extends BasicRequest {

    public Request(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /** Turns the response into the result; an exception makes the response failed. */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
