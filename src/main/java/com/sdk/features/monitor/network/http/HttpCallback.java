package com.sdk.features.monitor.network.http;

/**
 * Receives the Result of both successful and failed requests.
 */
public interface HttpCallback<T> {

    /**
     * 回调
     *
     * @param result result
     */
    void onResponse(Result<T> result);
}
