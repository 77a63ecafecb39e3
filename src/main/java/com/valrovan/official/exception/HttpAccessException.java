/*
 * Exception for HTTP access failures that reports itself to the CLS event log as soon as it is
 * constructed. Each constructor passes its arguments to ValroVanException and then calls
 * ClsEventManager.catchException with inner set to true, so creating one records a warning even if
 * it is never thrown.
 */
package com.valrovan.official.exception;

import com.valrovan.official.logic.ClsEventManager;

/**
 * HTTP访问异常
 */
public class HttpAccessException extends ValroVanException {
    private static final long serialVersionUID = -4677002177777447479L;

    /**
     * @param error_code
     * @param error_message
     */
    public HttpAccessException(int error_code, String error_message) {
        super(error_code, error_message);
        ClsEventManager.catchException(this, true);
    }

    public HttpAccessException(int error_code, String error_message,
            Throwable throwable) {
        super(error_code, error_message, throwable);
        ClsEventManager.catchException(this, true);
    }
    
    public HttpAccessException(int error_code, String error_message,
            String from, Throwable throwable) {
        super(error_code, error_message, from, throwable);
        ClsEventManager.catchException(this, true);
    }

    @Override
    public String toString() {
        // Gives two lines, e.g. code 500 with message timeout yields errorCode:500 and then
        // errorMessage:timeout.
        return "errorCode:" + this.mErrorCode + "\nerrorMessage:"
                + this.getMessage();
    }

}
