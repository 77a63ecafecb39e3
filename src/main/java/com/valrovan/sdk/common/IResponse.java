/*
 * Same callback shape as the official SDK's IResponse, but errors arrive as
 * ValroVanFusionException.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 异步请求回调：onStart 在发起线程，onComplete/onError 在主线程。
 */
public interface IResponse<T> {
    void onStart();

    void onComplete(T t);

    void onError(ValroVanFusionException e);
}
