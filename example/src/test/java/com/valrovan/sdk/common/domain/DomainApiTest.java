/*
 * Checks that DomainManager fetches getApiAddress from the f_sdk host in its root map and merges
 * the result. The root is the JSON map Base64-encoded twice. The singleton is cleared by
 * reflection so that init runs fresh, and awaitInit blocks until the fetch is done. The domains
 * then come from the response where it has them, and from the root map otherwise.
 */
package com.valrovan.sdk.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainApiTest {

    @Test
    public void getApiAddressFillsDomains() throws Exception {
        MockWebServer server = new MockWebServer();
        // The outer envelope has mode 0, and its data is a JSON string rather than an object,
        // which holds the rb_sdk entry.
        server.enqueue(new MockResponse().setBody("{\"mode\":0,\"data\":\"{\\\"rb_sdk\\\":\\\"http://rb.test\\\"}\"}"));
        server.start();
        // f_sdk points at the mock server, so the fetch lands there; sdk is not in the response,
        // so only the root map supplies it.
        String map = "{\"f_sdk\":\"http://127.0.0.1:" + server.getPort() + "\",\"sdk\":\"http://fallback.test\"}";
        String root = b64(b64(map));
        // Nulls the static instance so that getInstance builds a new manager and init is not
        // skipped by state from an earlier test.
        Field instance = DomainManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        DomainManager.getInstance().init(RuntimeEnvironment.getApplication(), root, "1001", "appkey", "secret");
        assertTrue(DomainManager.getInstance().awaitInit(5000));

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/app/getApiAddress", request.getPath());
        // The body is form-encoded; only its fixed prefix is checked, because time changes on each
        // run.
        assertTrue(request.getBody().readUtf8().startsWith("appid=1001&platform=1&time="));
        assertEquals("http://rb.test", DomainManager.getInstance().getDomain("rb_sdk"));
        assertEquals("http://fallback.test", DomainManager.getInstance().getDomain("sdk"));
        server.shutdown();
    }

    /**
     * NO_WRAP keeps the output on one line, so the second encoding pass never sees a line break.
     */
    private static String b64(String s) throws Exception {
        return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
