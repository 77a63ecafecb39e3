/*
 * Callbacks a WebSocket client raises when it connects, receives text, closes with a code and
 * reason, or fails.
 */
package com.valrovan.sdk.notifications.websocket.base;

/**
 * WebSocket 事件回调（在主线程回调）
 */
public interface WebSocketEventListener {

    void onConnected();

    void onMessage(String message);

    void onDisconnected(int code, String reason);

    void onError(Throwable t);
}
