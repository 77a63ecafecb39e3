/*
 * Checks that CLS reports are sent in batches to a MockWebServer. Twelve reportInfo calls go out
 * without a flush, and the first POST must hold the first ten. The explicit flush then sends the
 * remaining two. LNClsSDK is static, so it is destroyed before init and again at the end.
 */
package com.valrovan.sdk.common.cls;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.common.cls.config.ClsConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClsReportTest {

    @Test
    public void reportsArePostedInBatches() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response per expected POST: the auto-sent batch of ten and the flushed batch
        // of two.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        // Clears any SDK state left by an earlier test, so that the endpoint and topic given below
        // take effect.
        LNClsSDK.destroy();
        LNClsSDK.init(ClsConfig.newBuilder(RuntimeEnvironment.getApplication())
                .endpoint("http://127.0.0.1:" + server.getPort())
                .topicId("topic-1").secretId("id").secretKey("key").build());
        // Twelve reports: ten are expected to go out on their own, and two to stay queued until
        // flush.
        for (int i = 0; i < 12; i++) {
            LNClsSDK.reportInfo("evt_" + i, "{\"i\":" + i + "}");
        }
        // takeRequest returns null after the 5 s timeout, so a missing POST fails here with a
        // NullPointerException.
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/structuredlog?topic_id=topic-1", first.getPath());
        JSONArray logs = new JSONObject(first.getBody().readUtf8()).getJSONArray("logs");
        assertEquals(10, logs.length());
        assertEquals("evt_0", logs.getJSONObject(0).getJSONObject("contents").getString("event"));

        LNClsSDK.flush();
        JSONArray rest = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8()).getJSONArray("logs");
        assertEquals(2, rest.length());
        // Index 1 of the second batch is the last report, evt_11; reportInfo must tag it with
        // level "info".
        assertEquals("info", rest.getJSONObject(1).getJSONObject("contents").getString("level"));
        LNClsSDK.destroy();
        server.shutdown();
    }
}
