/*
 * Base exception of the official SDK. Each constructor passes the error code, message and, where
 * given, the source and cause to ValroVanFusionException unchanged. Code that catches
 * ValroVanFusionException therefore also catches this type.
 */
package com.valrovan.official.exception;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 官方 SDK 异常基类，行为同 ValroVanFusionException（错误码、信息、getStackTraceMsg）。
 */
public class ValroVanException extends ValroVanFusionException {
    private static final long serialVersionUID = -2920583170297125563L;

    public ValroVanException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public ValroVanException(int errorCode, String errorMessage, Throwable cause) {
        super(errorCode, errorMessage, cause);
    }

    public ValroVanException(int errorCode, String errorMessage, String from, Throwable cause) {
        super(errorCode, errorMessage, from, cause);
    }
}
