/*
 * Drives OkHttpAsyncTask against two MockWebServers, one that answers and one that fails, and
 * captures each outcome in a Rec listener. Replies are built as the SDK reads them: an encrypted
 * payload in data, mode 1, and an MD5 sig over data, mode and the app key. setUp fixes the fusion
 * context, records every host URL, aims all hosts at the good server and resets the static
 * host-polling index; tearDown restores them. The tests cover signature, ret and msg error codes,
 * host failover with a retry dialog, and which tasks stopAllHttpTask cancels.
 */
package com.valrovan.sdk.oknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.cls.LNClsSDK;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.MCrypt;
import com.valrovan.sdk.util.Md5Util;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The fusion envelope checks and host failover of OkHttpUtil/OkHttpAsyncTask, as the listener sees them. */
@RunWith(RobolectricTestRunner.class)
public class FusionEnvelopeTest {

    /**
     * Answers with queued replies; the broken server is aimed at only by single host entries to
     * force failover.
     */
    private final MockWebServer good = new MockWebServer();
    private final MockWebServer broken = new MockWebServer();
    private Activity activity;
    /**
     * Original URL of every host; hosts are shared static objects changed in place, so tearDown
     * puts these back.
     */
    private final Map<HostList.Host, String> urls = new HashMap<>();
    /**
     * Taken when the test object is built, before setUp overwrites these statics, so tearDown can
     * restore them.
     */
    private final String[] context = {FusionSdkContext.fusionAppId, FusionSdkContext.fusionAppKey,
            FusionSdkContext.fusionVer, FusionSdkContext.fusionAdVer};

    /**
     * Keeps either the result or the error; the await helpers poll these two fields to know the
     * task has finished.
     */
    static class Rec implements IResponse<BaseResponse> {
        BaseResponse result;
        ValroVanFusionException error;
        String requestId;

        public void onStart() {}

        public void onComplete(BaseResponse r) { result = r; }

        public void onError(ValroVanFusionException e) {
            error = e;
            // Reads the request id inside onError, so a test can compare it with the reqid header
            // the server received.
            requestId = LNClsSDK.getRequestId();
        }
    }

    @Before
    public void setUp() throws Exception {
        good.start();
        broken.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FusionSdkContext.fusionAppId = "10001";
        FusionSdkContext.fusionAppKey = "envelope-key";
        FusionSdkContext.fusionVer = "1";
        FusionSdkContext.fusionAdVer = "1";
        Constant.Message.init();
        for (List<HostList.Host> list : HostList.HOSTS.values()) {
            for (HostList.Host h : list) urls.put(h, h.url);
        }
        hosts("http://127.0.0.1:" + good.getPort());
        // Index 0 makes every test start at the first host in the list.
        polling(0);
    }

    @After
    public void tearDown() throws Exception {
        polling(0);
        urls.forEach((h, url) -> h.url = url);
        FusionSdkContext.fusionAppId = context[0];
        FusionSdkContext.fusionAppKey = context[1];
        FusionSdkContext.fusionVer = context[2];
        FusionSdkContext.fusionAdVer = context[3];
        good.shutdown();
        broken.shutdown();
    }

    @Test
    public void badSigServerErrorAndBlankMsg() throws Exception {
        // A well-formed envelope whose sig is replaced by "0" must fail the signature check with
        // -101.
        good.enqueue(new MockResponse().setBody(envelope("{\"ret\":0,\"msg\":\"ok\"}").put("sig", "0").toString()));
        assertEquals(-101, run(false).error.getErrorCode());

        // A nonzero ret is passed through as the error code, and its msg becomes the exception
        // message.
        good.enqueue(reply("{\"ret\":1001,\"msg\":\"refused\"}"));
        Rec refused = run(false);
        assertEquals(1001, refused.error.getErrorCode());
        assertEquals("refused", refused.error.getMessage());
        // Discards the bad-signature request so that the next take returns the refused one.
        good.takeRequest();
        // the listener runs with the id of its own request, so CLS events tie to it
        assertEquals(good.takeRequest().getHeader("reqid"), refused.requestId);

        // ret 0 with a blank msg is still an error, -99.
        good.enqueue(reply("{\"ret\":0,\"msg\":\" \"}"));
        assertEquals(-99, run(false).error.getErrorCode());

        good.enqueue(reply("{\"ret\":0,\"msg\":\"ok\"}"));
        assertEquals("ok", run(false).result.msg);
    }

    @Test
    public void failoverToNextHostThenRetryDialog() throws Exception {
        // Every host points at the good server, then the first slot of OkHttpUtil's list is aimed
        // at the broken one, so the first try gets 500 and the task moves on.
        List<HostList.Host> list = hosts("http://127.0.0.1:" + good.getPort());
        list.get(0).url = "http://127.0.0.1:" + broken.getPort();
        broken.enqueue(new MockResponse().setResponseCode(500));
        good.enqueue(reply("{\"ret\":0,\"msg\":\"ok\"}"));
        good.enqueue(reply("{\"ret\":0,\"msg\":\"again\"}"));
        assertEquals("ok", run(false).result.msg);
        assertEquals(1, broken.getRequestCount());
        // the host that answered is kept for the next request
        assertEquals("again", run(false).result.msg);
        // Still one hit: the second request started on the host that had answered.
        assertEquals(1, broken.getRequestCount());

        int dead;
        // Binding port 0 and closing the socket gives a local port with no listener, used as a
        // host that refuses connections.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        hosts("http://127.0.0.1:" + dead);
        Rec rec = new Rec();
        // showError is true, so when every host fails the task shows a retry dialog instead of
        // finishing.
        new OkHttpAsyncTask<BaseResponse>(rec, BaseResponse.class, activity, true).execute(request());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The hosts are aimed at the good server before clicking, so the retry reaches a live
        // host.
        hosts("http://127.0.0.1:" + good.getPort());
        good.enqueue(reply("{\"ret\":0,\"msg\":\"retried\"}"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(rec);
        assertEquals("retried", rec.result.msg);

        // The same dead hosts with showError false end in error -103 and show no dialog.
        hosts("http://127.0.0.1:" + dead);
        Rec down = run(false);
        assertEquals(-103, down.error.getErrorCode());
    }

    @Test
    public void stopCancelsOnlyCancelableTasks() throws Exception {
        // The 500 ms body delay keeps both requests in flight while stopAllHttpTask runs.
        good.enqueue(reply("{\"ret\":0,\"msg\":\"kept\"}").setBodyDelay(500, TimeUnit.MILLISECONDS));
        // both answer alike: the two requests may reach the server in either order
        good.enqueue(reply("{\"ret\":0,\"msg\":\"kept\"}").setBodyDelay(500, TimeUnit.MILLISECONDS));
        Rec kept = new Rec(), dropped = new Rec();
        new OkHttpAsyncTask<BaseResponse>(kept, BaseResponse.class, activity, false).execute(request());
        OkHttpAsyncTask<BaseResponse> order = new OkHttpAsyncTask<>(dropped, BaseResponse.class, activity, false);
        // Only this task is marked cancelable; it must end with -102 while the other one
        // completes.
        order.setCancelAble(true);
        order.execute(request());
        // Waits until both requests have reached the server before stopping the tasks.
        good.takeRequest();
        good.takeRequest();
        OkHttpAsyncTask.stopAllHttpTask(); // the game's onStop
        assertEquals("kept", await(kept).result.msg);
        assertEquals(-102, await(dropped).error.getErrorCode());
    }

    /**
     * Starts one task with the shared request and blocks until its listener has a result or an
     * error.
     */
    private Rec run(boolean showError) throws Exception {
        Rec rec = new Rec();
        new OkHttpAsyncTask<BaseResponse>(rec, BaseResponse.class, activity, showError).execute(request());
        return await(rec);
    }

    /** An init request as the SDK sends it (mode=1, so the reply is decrypted). */
    private BaseRequest request() {
        return NetMsgHandler.createInitRequest(activity, "", "", "");
    }

    private static Rec await(Rec rec) throws Exception {
        await(() -> rec.result != null || rec.error != null);
        return rec;
    }

    /**
     * Checks up to 1000 times, 20 ms apart (about 20 s), idling the main looper so the task's
     * main-thread callbacks can run.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * sig is the MD5 of "data=<cipher>&mode=1&<appKey>", with the app key set in setUp; the
     * JSONObject is returned so a test can overwrite a field, as the bad-sig case does.
     */
    private static JSONObject envelope(String payload) throws Exception {
        String data = MCrypt.encrypt(payload);
        return new JSONObject().put("data", data).put("mode", "1")
                .put("sig", Md5Util.getMd5("data=" + data + "&mode=1&" + FusionSdkContext.fusionAppKey));
    }

    private static MockResponse reply(String payload) throws Exception {
        return new MockResponse().setBody(envelope(payload).toString());
    }

    /** Aims every host of every list at url; returns the list OkHttpUtil took at its first use. */
    @SuppressWarnings("unchecked")
    private List<HostList.Host> hosts(String url) throws Exception {
        for (List<HostList.Host> list : HostList.HOSTS.values()) {
            for (HostList.Host h : list) h.url = url;
        }
        // Reads OkHttpUtil's private host list from its singleton; tests change entries of this
        // list to redirect a single slot.
        Field f = OkHttpUtil.class.getDeclaredField("hosts");
        f.setAccessible(true);
        return (List<HostList.Host>) f.get(OkHttpUtil.getInstance(activity));
    }

    /**
     * Sets the static index of the host to try first, so one test's failover choice does not carry
     * into the next.
     */
    private static void polling(int index) throws Exception {
        Field f = OkHttpUtil.class.getDeclaredField("sHostPolling");
        f.setAccessible(true);
        f.setInt(null, index);
    }
}
