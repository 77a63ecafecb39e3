/*
 * Stand-in for the Tencent Cloud CLS Android client; not the library itself.
 * It keeps log items and posts them in batches (JSON over HTTP POST, no request signing)
 * to the configured endpoint with the relocated OkHttp, then calls the callback with the outcome.
 */
package com.tencentcloudapi.cls.android.producer.common;

import java.util.LinkedHashMap;
import java.util.Map;

/** One log line: its time and its key/value contents in order. */
public class LogItem {

    private final long mTime = System.currentTimeMillis();
    private final Map<String, String> mContents = new LinkedHashMap<>();

    public void PushBack(String key, String value) {
        mContents.put(key, value);
    }

    public long getTime() {
        return mTime;
    }

    public Map<String, String> getContents() {
        return mContents;
    }
}
