/*
 * Wraps an OkHttp WebSocket for one fixed URL and relays its lifecycle events and messages to one
 * WebSocketEventListener on the Android main thread. connect() opens the socket asynchronously.
 * OkHttp's callbacks then update the shared connected flag and socket reference under this
 * object's monitor, which disconnect() and send() also take. The OkHttp client sends ping frames
 * at the configured interval to keep the link alive. Listener calls are posted rather than run
 * directly, so they arrive after the state change and may arrive after disconnect() has returned.
 */
package com.valrovan.sdk.notifications.websocket.impl;

import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.notifications.websocket.base.IWebSocketClient;
import com.valrovan.sdk.notifications.websocket.base.WebSocketEventListener;
import com.ln.okhttp3.OkHttpClient;
import com.ln.okhttp3.Request;
import com.ln.okhttp3.Response;
import com.ln.okhttp3.WebSocket;
import com.ln.okhttp3.WebSocketListener;
import com.ln.okio.ByteString;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * OkHttp WebSocket 客户端实现
 * 封装 OkHttp WebSocket，实现事件回调代理和线程切换
 */
public class OkHttpWebSocketClient implements IWebSocketClient {

    private final OkHttpClient client;
    private final String url;
    /**
     * Holds the pending socket right after connect(), the open one after onOpen, and null after
     * close, failure or disconnect().
     */
    private volatile WebSocket webSocket;
    /**
     * True only from onOpen until onClosed, onFailure or disconnect(); send() drops messages while
     * it is false.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Written by setEventListener without locking and read on the main thread inside the posted
     * callbacks.
     */
    private WebSocketEventListener eventListener;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OkHttpWebSocketClient(String url, int heartbeatIntervalSeconds) {
        this.url = url;
        // pingInterval makes OkHttp send a ping frame every heartbeatIntervalSeconds; a value of
        // zero turns pinging off.
        this.client = new OkHttpClient.Builder()
                .pingInterval(heartbeatIntervalSeconds, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void connect() {
        // Returns early only once onOpen has set the flag.
        if (isConnected.get()) {
            return; // 防止重复连接
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        // OkHttp calls these callbacks on its own thread. Each state change happens under this
        // object's lock, and listener calls are posted to the main looper. The pending socket is
        // kept so that disconnect() can close it before it opens.
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (OkHttpWebSocketClient.this) {
                    OkHttpWebSocketClient.this.webSocket = webSocket;
                    isConnected.set(true);
                }
                handler.post(() -> {
                    if (eventListener != null) {
                        eventListener.onConnected();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handler.post(() -> {
                    if (eventListener != null) {
                        eventListener.onMessage(text);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are decoded as UTF-8 and delivered through the text path, so the
                // listener sees both kinds the same way.
                onMessage(webSocket, bytes.utf8());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // OkHttp does not answer a server close by itself; without this onClosed never comes.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (OkHttpWebSocketClient.this) {
                    // Cleared under the lock so a concurrent send() cannot write to the closed
                    // socket between its check and its call.
                    isConnected.set(false);
                    OkHttpWebSocketClient.this.webSocket = null;
                }
                handler.post(() -> {
                    if (eventListener != null) {
                        eventListener.onDisconnected(code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (OkHttpWebSocketClient.this) {
                    isConnected.set(false);
                    OkHttpWebSocketClient.this.webSocket = null;
                }
                handler.post(() -> {
                    if (eventListener != null) {
                        eventListener.onError(t);
                    }
                });
            }
        });
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            if (webSocket != null) {
                // Code 1000 is the standard normal-closure status; the later onClosed callback
                // clears the same fields again and notifies the listener.
                webSocket.close(1000, "Normal closure");
                webSocket = null;
            }
            isConnected.set(false);
        }
    }

    @Override
    public void send(String message) {
        synchronized (this) {
            // Both checks and the send run under the lock, so a callback cannot null the socket
            // between the test and the write.
            if (isConnected.get() && webSocket != null) {
                webSocket.send(message);
            }
        }
    }

    @Override
    public void setEventListener(WebSocketEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public boolean isConnected() {
        // Reads the atomic flag without taking the monitor.
        return isConnected.get();
    }
}
