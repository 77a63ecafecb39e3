/*
 * Carries the push server host, plus the appId, uid and token that WebSocketManager puts into the
 * connection url's query. It also carries the ping interval handed to the socket client.
 */
package com.valrovan.sdk.notifications.open.model;

/**
 * 推送长连接参数，WebSocketManager 由此拼出 ws 地址
 */
public class LNNotificationsModel {

    /** 推送服务根地址（http/https/ws/wss） */
    private String host;
    private String appId;
    private String uid;
    private String token;
    /** ping 间隔（秒），0 表示不发 ping */
    private int heartbeatSeconds = 30;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Defaults to 30 seconds; passed to the socket client as its ping interval.
     */
    public int getHeartbeatSeconds() {
        return heartbeatSeconds;
    }

}
