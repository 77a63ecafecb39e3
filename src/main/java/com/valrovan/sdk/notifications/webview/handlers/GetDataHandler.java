/*
 * Bridge handler for a data request. It passes only the message's callbackId to the listener, and
 * the listener is left to reply to the page.
 */
package com.valrovan.sdk.notifications.webview.handlers;

import android.webkit.WebView;

import com.valrovan.sdk.notifications.webview.jsbridge.JsMessage;
import com.valrovan.sdk.notifications.webview.jsbridge.JsMessageHandler;

/**
 * "getData"：页面取弹窗数据，结果回传给消息里的 callbackId 函数
 */
public class GetDataHandler implements JsMessageHandler {

    public interface OnGetDataHandlerListener {
        void onGetData(String callbackId);
    }

    private final OnGetDataHandlerListener listener;

    public GetDataHandler(OnGetDataHandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(WebView webView, JsMessage message) {
        // Drops the request when there is no listener or the message has no callbackId, since
        // without a function name there is nothing in the page to return data to.
        if (listener != null && message.getCallbackId() != null) {
            listener.onGetData(message.getCallbackId());
        }
    }
}
