/*
 * Carries a status, a function name and string parameters, set through setters only; serialization
 * reads the fields rather than getters.
 */
package com.valrovan.sdk.jsbridge.dto;

/**
 * LnJsWebView 回调页面 shareCallBack 的参数（字段名即 JSON 键）
 */
public class CallJsRequest {

    private int status;
    private String funcName;
    private String[] params;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setParams(String[] params) {
        this.params = params;
    }
}
