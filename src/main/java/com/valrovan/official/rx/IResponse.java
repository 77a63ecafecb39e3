/*
 * Callback for an async request: a start notice, then a typed result or a ValroVanException.
 */
package com.valrovan.official.rx;

import com.valrovan.official.exception.ValroVanException;

/**
 * 异步请求回调：onStart 在发起线程，onComplete/onError 在主线程。
 */
public interface IResponse<T> {
    void onStart();

    void onComplete(T t);

    void onError(ValroVanException e);
}
