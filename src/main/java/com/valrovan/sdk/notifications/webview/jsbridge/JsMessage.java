/*
 * A bridge message that Gson builds from JSON into a method name and an optional callback function
 * name.
 */
package com.valrovan.sdk.notifications.webview.jsbridge;

import com.google.gson.ln.Gson;

/**
 * 页面经 valrovanJS.onNativeMethods 发来的消息：{"method":"getData","callbackId":"fnName"}
 */
public class JsMessage {

    private String method;
    /** 结果回传时调用的页面 JS 函数名 */
    private String callbackId;

    /**
     * 非法 JSON 得到一个没有 method 的消息（不会匹配任何 handler）
     */
    public static JsMessage fromJson(String json) {
        JsMessage message = null;
        try {
            message = new Gson().fromJson(json, JsMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gson gives null for empty input, and the catch leaves null on malformed input. Both
        // cases become an empty message, so fromJson never returns null and callers need not check
        // for it.
        return message != null ? message : new JsMessage();
    }

    public String getMethod() {
        return method;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
