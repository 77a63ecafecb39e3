/*
 * Abstracts a WebSocket client that connects, disconnects, sends text, reports whether it is
 * connected and passes events to one listener.
 */
package com.valrovan.sdk.notifications.websocket.base;

/**
 * WebSocket 客户端抽象
 */
public interface IWebSocketClient {

    void connect();

    void disconnect();

    void send(String message);

    void setEventListener(WebSocketEventListener listener);

    boolean isConnected();
}
