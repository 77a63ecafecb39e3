/*
 * Bridge handler that turns the page's "action" message into one onActionClick callback. It
 * ignores both the message contents and the WebView.
 */
package com.valrovan.sdk.notifications.webview.handlers;

import android.webkit.WebView;

import com.valrovan.sdk.notifications.webview.jsbridge.JsMessage;
import com.valrovan.sdk.notifications.webview.jsbridge.JsMessageHandler;

/**
 * "action"：页面上的行动按钮被点击
 */
public class ActionHandler implements JsMessageHandler {

    public interface OnActionHandlerListener {
        void onActionClick();
    }

    /**
     * Set once at construction and may be null.
     */
    private final OnActionHandlerListener listener;

    public ActionHandler(OnActionHandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(WebView webView, JsMessage message) {
        // With no listener the message is silently dropped.
        if (listener != null) {
            listener.onActionClick();
        }
    }
}
