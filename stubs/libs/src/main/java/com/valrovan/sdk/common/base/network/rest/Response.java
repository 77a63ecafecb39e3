/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network.rest;

import com.valrovan.sdk.common.base.network.Headers;

public interface Response<T> {

    T get();

    boolean isSucceed();

    boolean isFromCache();

    Exception getException();

    Headers getHeaders();

    int responseCode();
}
