/*
 * Checks how DomainManager behaves when it cannot use the fetched addresses. If getApiAddress
 * answers with ret 1, the f_sdk entry in that answer is ignored and the root map's value is kept.
 * A root that fails to decode yields an empty domain, and awaitInit still returns true within its
 * timeout. Each init first clears the singleton, and the finally block clears it again.
 */
package com.valrovan.sdk.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When getApiAddress refuses (ret != 0), root_domain's map serves; a root_domain that won't decode gives "" and no hang. */
@RunWith(RobolectricTestRunner.class)
public class DomainFallbackTest {

    @Test
    public void refusedFetchFallsBackToRootDomain() throws Exception {
        MockWebServer server = new MockWebServer();
        // The refusal carries its own f_sdk, wrong.test, so the assertion below shows that the
        // refused data is discarded.
        server.enqueue(new MockResponse().setBody("{\"mode\":0,\"data\":\"{\\\"ret\\\":1,\\\"msg\\\":\\\"no\\\",\\\"data\\\":{\\\"f_sdk\\\":\\\"http://wrong.test\\\"}}\"}"));
        server.start();
        String f = "http://127.0.0.1:" + server.getPort();
        try {
            assertEquals(f, init(b64(b64("{\"f_sdk\":\"" + f + "\"}"))).getDomain("f_sdk"));
            // Exactly one request is recorded before the second init; the refused fetch is not
            // retried.
            assertEquals(1, server.getRequestCount());
            // An undecodable root gives "" rather than throwing or leaving awaitInit blocked.
            assertEquals("", init("%%not-base64").getDomain("f_sdk"));
        } finally {
            // Leaves no manager behind for later tests, whichever assertion failed.
            reset();
            server.shutdown();
        }
    }

    /**
     * Clears the singleton, runs init with the given root, and fails unless init finishes within 8
     * s, before handing back the manager.
     */
    private static DomainManager init(String root) throws Exception {
        reset();
        DomainManager.getInstance().init(RuntimeEnvironment.getApplication(), root, "1001", "appkey", "secret");
        assertTrue(DomainManager.getInstance().awaitInit(8000));
        return DomainManager.getInstance();
    }

    private static void reset() throws Exception {
        Field instance = DomainManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * NO_WRAP leaves no newline, so the output can be encoded again or decoded as a whole.
     */
    private static String b64(String s) throws Exception {
        return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
