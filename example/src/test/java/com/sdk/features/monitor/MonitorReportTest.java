/*
 * Checks end to end against a MockWebServer that an error report reaches the monitor endpoint with
 * the expected path, header and JSON fields, and that a reply with a non-zero code reaches the
 * caller's callback unchanged. init must run first so the SDK knows the server address, app id and
 * device id.
 */
package com.sdk.features.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.features.monitor.network.NetworkAPI;
import com.sdk.features.monitor.network.http.ErrorCode;
import com.sdk.features.monitor.network.http.Result;

import java.util.ArrayList;
import java.util.List;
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
        // Set before the report, so the body's user_id carries it.
        LNMonitorSDK.updateUserInfo("u42", null);
        LNMonitorSDK.reportError(RuntimeEnvironment.getApplication(), LNMonitorSDK.ReporterType.SDK_CLIENT,
                "crash", "stack", null);

        // takeRequest returns null if nothing arrives within 5 seconds.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/SdkEventLog/log", request.getPath());
        // Only the lengths of the request id and the sign are checked, since both change on every
        // request.
        assertEquals(32, request.getHeader("Ln-Request-Id").length());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("crash", body.getString("event_name"));
        // SDK_CLIENT goes out as type "1", the same value passed directly to NetworkAPI.report
        // below.
        assertEquals("1", body.getString("type"));
        assertEquals("u42", body.getString("user_id"));
        assertEquals(32, body.getString("sign").length());

        // a 2xx answer with data and a non-zero code keeps the server's code (2: token expired)
        server.enqueue(new MockResponse().setBody("{\"code\":2,\"msg\":\"token expired\",\"data\":{}}"));
        final List<Result<String>> got = new ArrayList<>();
        NetworkAPI.report(RuntimeEnvironment.getApplication(), "1", "crash", "stack", null, got::add);
        // The loop alternates real sleeps, which give the HTTP thread time to finish, with idling
        // the main looper, so a callback posted there gets run; 100 rounds of 50 ms cap the wait
        // at about 5 s.
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ErrorCode.TOKEN_EXPIRED_CODE_VALUE, got.get(0).code());
        server.shutdown();
    }
}
