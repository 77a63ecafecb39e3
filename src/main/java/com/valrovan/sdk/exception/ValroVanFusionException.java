/*
 * Checked exception that carries an int error code beside the message; an optional detail string
 * and cause feed getStackTraceMsg.
 */
package com.valrovan.sdk.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 融合 SDK 异常基类：错误码 + 提示信息，可带详情文本与原因。
 */
public class ValroVanFusionException extends Exception {
    private static final long serialVersionUID = 2416207254302212384L;

    protected int mErrorCode;
    /** 详情（如请求地址与原始响应），只进日志，不给用户看 */
    protected String mDetail;

    /**
     * The constructors without a detail leave mDetail null, so getStackTraceMsg then starts
     * directly with the stack trace.
     */
    public ValroVanFusionException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.mErrorCode = errorCode;
    }

    public ValroVanFusionException(int errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.mErrorCode = errorCode;
    }

    public ValroVanFusionException(int errorCode, String errorMessage, String detail, Throwable cause) {
        super(errorMessage, cause);
        this.mErrorCode = errorCode;
        this.mDetail = detail;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** 详情加完整堆栈（含 cause），用于上报。 */
    public String getStackTraceMsg() {
        StringWriter sw = new StringWriter();
        if (mDetail != null) {
            sw.append(mDetail).append('\n');
        }
        // printStackTrace writes this exception's trace, followed by "Caused by" sections for the
        // cause chain, after the detail line when one is present.
        printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
