/*
 * Stand-in for the Tencent Cloud CLS Android client; not the library itself.
 * It keeps log items and posts them in batches (JSON over HTTP POST, no request signing)
 * to the configured endpoint with the relocated OkHttp, then calls the callback with the outcome.
 */
package com.tencentcloudapi.cls.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClsConfigOptions {

    private final String endpoint;
    private final String topicId;
    private final Credential credential;
    private boolean logEnabled;
    private int flushBulkSize = 50;
    private int flushInterval = 5000;
    private String appName = "";
    private String appVersion = "";
    private final Map<String, String> tags = new LinkedHashMap<>();
    private TrackLogEventCallBack callback;

    public ClsConfigOptions(String endpoint, String topicId, Credential credential) {
        this.endpoint = endpoint;
        this.topicId = topicId;
        this.credential = credential;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    /** Items kept before a batch is sent at once. */
    public void setFlushBulkSize(int size) {
        flushBulkSize = Math.max(1, size);
    }

    /** Milliseconds between timed sends. */
    public void setFlushInterval(int intervalMs) {
        flushInterval = Math.max(1, intervalMs);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setCallback(TrackLogEventCallBack callback) {
        this.callback = callback;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getTopicId() {
        return topicId;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public int getFlushBulkSize() {
        return flushBulkSize;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public TrackLogEventCallBack getCallback() {
        return callback;
    }
}
