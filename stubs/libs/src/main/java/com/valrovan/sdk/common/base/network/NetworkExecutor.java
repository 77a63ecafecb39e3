/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network;

/** Performs one HTTP exchange of a request. */
public interface NetworkExecutor {

    /** Sends the request, fills {@code responseHeaders} (code included) and returns the body. */
    byte[] execute(BasicRequest request, Headers responseHeaders) throws Exception;
}
