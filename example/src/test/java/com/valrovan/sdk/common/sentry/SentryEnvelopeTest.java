/*
 * Checks that a captured exception reaches the Sentry envelope endpoint derived from the DSN. The
 * SDK is closed before init, so an earlier init does not apply. flush makes it send before the
 * test waits, and the body is un-gzipped when its header says so. It is then searched for the
 * exception message.
 */
package com.valrovan.sdk.common.sentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SentryEnvelopeTest {

    @Test
    public void capturedErrorReachesDsn() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        LNSentrySDK.close();
        // The DSN puts the public key before the @ and project id 42 as the path; the request path
        // below is built from that id.
        LNSentrySDK.init(RuntimeEnvironment.getApplication(), "http://pubkey@127.0.0.1:" + server.getPort() + "/42");
        LNSentrySDK.captureException(new IllegalStateException("boom-from-test"));
        // Without flush, the 5 s takeRequest could time out while the event still waits to be
        // sent.
        LNSentrySDK.flush();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/42/envelope/", request.getPath());
        Buffer body = request.getBody();
        // The body is decompressed only when Content-Encoding is gzip, so the text search works
        // either way.
        String envelope = "gzip".equals(request.getHeader("Content-Encoding"))
                ? Okio.buffer(Okio.source(new GZIPInputStream(body.inputStream()))).readUtf8() : body.readUtf8();
        assertTrue(envelope.contains("boom-from-test"));
        LNSentrySDK.close();
        server.shutdown();
    }
}
