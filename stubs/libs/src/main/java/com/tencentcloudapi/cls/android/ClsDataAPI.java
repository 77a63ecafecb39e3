/*
 * Stand-in for the Tencent Cloud CLS Android client; not the library itself.
 * It keeps log items and posts them in batches (JSON over HTTP POST, no request signing)
 * to the configured endpoint with the relocated OkHttp, then calls the callback with the outcome.
 */
package com.tencentcloudapi.cls.android;

import android.content.Context;
import android.util.Log;

import com.ln.okhttp3.MediaType;
import com.ln.okhttp3.OkHttpClient;
import com.ln.okhttp3.Request;
import com.ln.okhttp3.RequestBody;
import com.ln.okhttp3.Response;
import com.tencentcloudapi.cls.android.exceptions.InvalidDataException;
import com.tencentcloudapi.cls.android.producer.common.LogItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload body: {"topic_id", "app_name", "app_version", "tags":{..}, "logs":[{"time": ms, "contents":{..}}]}
 * posted to {endpoint}/structuredlog?topic_id={topicId} (https:// when the endpoint has no scheme).
 */
public class ClsDataAPI {

    private static final String TAG = "ClsDataAPI";
    private static ClsDataAPI sInstance;

    private final ClsConfigOptions mOptions;
    private final List<LogItem> mPending = new ArrayList<>();
    private final ScheduledExecutorService mTrackThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ClsTrack");
        t.setDaemon(true);
        return t;
    });
    private final OkHttpClient mClient = new OkHttpClient();

    private ClsDataAPI(ClsConfigOptions options) {
        mOptions = options;
        int interval = options.getFlushInterval();
        mTrackThread.scheduleWithFixedDelay(this::send, interval, interval, TimeUnit.MILLISECONDS);
    }

    /** Starts the uploader with these options, unless one is already running. */
    public static synchronized void startWithConfigOptions(Context context, ClsConfigOptions options) {
        if (sInstance == null || sInstance.mTrackThread.isShutdown()) {
            sInstance = new ClsDataAPI(options);
        }
    }

    public static synchronized ClsDataAPI sharedInstance(Context context) {
        if (sInstance == null) {
            throw new RuntimeException("ClsDataAPI is not started, call startWithConfigOptions first");
        }
        return sInstance;
    }

    /** Keeps the item; a full batch is sent at once, the rest on the next interval. */
    public void trackLog(LogItem logItem) throws InvalidDataException {
        if (logItem == null || logItem.getContents().isEmpty()) {
            throw new InvalidDataException("log item is empty");
        }
        if (mTrackThread.isShutdown()) {
            throw new InvalidDataException("track thread is stopped");
        }
        boolean full;
        synchronized (mPending) {
            mPending.add(logItem);
            full = mPending.size() >= mOptions.getFlushBulkSize();
        }
        if (full) {
            flush();
        }
    }

    public void flush() {
        try {
            mTrackThread.execute(this::send);
        } catch (Exception e) {
            log("flush skipped: " + e);
        }
    }

    /** Stops timed sends; a send already asked for still runs. */
    public void stopTrackThread() {
        mTrackThread.shutdown();
    }

    private void send() {
        while (true) {
            List<LogItem> batch = new ArrayList<>();
            synchronized (mPending) {
                while (!mPending.isEmpty() && batch.size() < mOptions.getFlushBulkSize()) {
                    batch.add(mPending.remove(0));
                }
            }
            if (batch.isEmpty()) {
                return;
            }
            post(batch);
        }
    }

    /**
     * The real CLS client uploads logs as a signed protobuf request; this stub builds a plain JSON
     * body and sends no Credential values or signature.
     */
    private void post(List<LogItem> batch) {
        int status;
        String message;
        try {
            JSONArray logs = new JSONArray();
            for (LogItem item : batch) {
                logs.put(new JSONObject().put("time", item.getTime()).put("contents", new JSONObject(item.getContents())));
            }
            JSONObject body = new JSONObject()
                    .put("topic_id", mOptions.getTopicId())
                    .put("app_name", mOptions.getAppName())
                    .put("app_version", mOptions.getAppVersion())
                    .put("tags", new JSONObject(mOptions.getTags()))
                    .put("logs", logs);
            String endpoint = mOptions.getEndpoint();
            String base = endpoint.contains("://") ? endpoint : "https://" + endpoint;
            Request request = new Request.Builder()
                    .url(base + "/structuredlog?topic_id=" + mOptions.getTopicId())
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                    .build();
            try (Response response = mClient.newCall(request).execute()) {
                status = response.code();
                message = response.body().string();
            }
        } catch (Exception e) {
            status = -1;
            message = String.valueOf(e);
        }
        log("sent " + batch.size() + " logs, status=" + status);
        TrackLogEventCallBack callback = mOptions.getCallback();
        if (callback != null) {
            callback.onCompletion(status, message);
        }
    }

    private void log(String msg) {
        if (mOptions.isLogEnabled()) {
            Log.i(TAG, msg);
        }
    }
}
