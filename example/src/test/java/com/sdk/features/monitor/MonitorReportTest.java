package com.sdk.features.monitor;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorReportTest {

    @Test
    public void reportErrorReachesServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{}}"));
        server.start();
        LNMonitorSDK.init(InitConfig.newBuilder(RuntimeEnvironment.getApplication())
                .url("http://127.0.0.1:" + server.getPort() + "/").appId(7).uuid("dev-1")
                .connectTimeout(5000).readTimeout(5000).build());
        LNMonitorSDK.updateUserInfo("u42", null);
        LNMonitorSDK.reportError(RuntimeEnvironment.getApplication(), LNMonitorSDK.ReporterType.SDK_CLIENT,
                "crash", "stack", null);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/SdkEventLog/log", request.getPath());
        assertEquals(32, request.getHeader("Ln-Request-Id").length());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("crash", body.getString("event_name"));
        assertEquals("1", body.getString("type"));
        assertEquals("u42", body.getString("user_id"));
        assertEquals(32, body.getString("sign").length());
        server.shutdown();
    }
}
