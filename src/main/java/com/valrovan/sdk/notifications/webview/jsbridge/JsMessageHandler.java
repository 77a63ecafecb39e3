package com.valrovan.sdk.notifications.webview.jsbridge;

import android.webkit.WebView;

/**
 * JsBridge 按 method 分发的处理器（在 JS 桥线程调用）
 */
public interface JsMessageHandler {

    void handleMessage(WebView webView, JsMessage message);
}
