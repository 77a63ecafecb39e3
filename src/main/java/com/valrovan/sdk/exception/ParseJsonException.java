/*
 * Exception for a JSON response that could not be parsed. Like the HTTP one, each constructor
 * hands the finished parent-class setup to ClsEventManager.catchException with isInner true, so
 * every instance is reported on creation, tagged with "-i" on its stack text.
 */
package com.valrovan.sdk.exception;

import com.valrovan.sdk.logic.ClsEventManager;

/**
 * 解析JSON异常类
 * 
 */
public class ParseJsonException extends ValroVanFusionException {
    private static final long serialVersionUID = -400296763676399103L;

    public ParseJsonException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
        ClsEventManager.catchException(this, true);
    }

    public ParseJsonException(int errorCode, String errorMessage, Throwable cause) {
        super(errorCode, errorMessage, cause);
        ClsEventManager.catchException(this, true);
    }

    public ParseJsonException(int errorCode, String errorMessage, String detail, Throwable cause) {
        super(errorCode, errorMessage, detail, cause);
        ClsEventManager.catchException(this, true);
    }

    @Override
    public String toString() {
        // Same two-line layout as the HTTP exception, built from the stored code and getMessage().
        return "errorCode:" + this.mErrorCode + "\nerrorMessage:" + getMessage();
    }
}
