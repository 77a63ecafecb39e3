/*
 * Tests the push WebSocket layer against a MockWebServer whose upgrade listener feeds three
 * queues: sockets the server opened, text frames the client sent, and close codes the client sent.
 * The first test queues a role before connecting and checks the connect path. It then sends
 * malformed or unknown pushes and expects no dialog. Finally it closes the socket from the server
 * side and expects the manager to reconnect and send the role again. The second test drives
 * OkHttpWebSocketClient directly, and the singleton is cleared by reflection around each run so
 * every run starts from a fresh instance.
 */
package com.valrovan.sdk.notifications.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.sdk.notifications.open.model.LNNotificationsModel;
import com.valrovan.sdk.notifications.open.model.LNRoleInfo;
import com.valrovan.sdk.notifications.websocket.impl.OkHttpWebSocketClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Garbled or unknown pushes are dropped; after the server closes, the socket comes back and re-sends the role. */
@RunWith(RobolectricTestRunner.class)
public class PushReconnectTest {

    /**
     * OkHttp's server-side listener threads fill these queues and the test thread drains them, so
     * they are blocking queues read with timed polls.
     */
    private final BlockingQueue<WebSocket> sockets = new LinkedBlockingQueue<>();
    /**
     * Text frames the client sent to the server; after each connection opens, the first frame is
     * expected to be the user_info message.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> closes = new LinkedBlockingQueue<>();

    /**
     * Each enqueued copy serves one connection, which is why the first test enqueues two: one for
     * the first connect and one for the reconnect.
     */
    private MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) { sockets.add(ws); }

            @Override
            public void onMessage(WebSocket ws, String text) { received.add(text); }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                closes.add(code);
                // Replies with a normal close so the closing handshake can finish on both ends.
                ws.close(1000, null);
            }
        });
    }

    @Test
    public void garbledPushesDroppedAndReconnectAfterServerClose() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(upgrade());
        server.enqueue(upgrade());
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the singleton before getInstance, so no state from an earlier test reaches this
        // run.
        reset();
        WebSocketManager manager = WebSocketManager.getInstance();
        try {
            LNRoleInfo role = new LNRoleInfo();
            role.setRoleId("r1");
            role.setServerId("s1");
            role.setRoleLevel(3);
            manager.uploadUserInfo(role); // kept until connected
            LNNotificationsModel model = new LNNotificationsModel();
            model.setHost("http://127.0.0.1:" + server.getPort() + "/");
            model.setAppId("10001");
            model.setUid("u 1");
            model.setToken("t1");
            manager.connect(activity, model);
            // The uid "u 1" shows that the query is form-encoded, with the space sent as "+".
            assertEquals("/ws/push?appId=10001&uid=u+1&token=t1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            WebSocket first = sockets.poll(5, TimeUnit.SECONDS);
            assertNotNull(first);
            // The role queued before connect is sent once the socket opens; it is taken here so
            // the later take sees only the resent copy.
            await(() -> !received.isEmpty());
            received.take();

            // The five payloads are non-JSON text, a JSON array, an unknown type, native_popup
            // with string content, and animation whose list is a number.
            for (String bad : new String[] {"not json", "[1]", "{\"type\":\"weird\",\"content\":{}}",
                    "{\"type\":\"native_popup\",\"content\":\"x\"}", "{\"type\":\"animation\",\"content\":{\"list\":7}}"}) {
                first.send(bad);
            }
            // Keeps idling the main looper for 300 ms so that any UI work these pushes posted
            // would already have run.
            pause(300);
            assertNull(ShadowDialog.getLatestDialog());

            // Code 1001 closes from the server side; the await advances the main looper one second
            // per try until a new socket is opened.
            first.close(1001, "restart");
            await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return !sockets.isEmpty(); });
            await(() -> !received.isEmpty());
            // The resent message must carry the role given before the first connect, including
            // roleLevel 3.
            JSONObject msg = new JSONObject(received.take());
            assertEquals("user_info", msg.getString("type"));
            assertEquals(3, msg.getJSONObject("content").getInt("roleLevel"));
        } finally {
            // Runs even when an assertion fails, so no live socket or singleton is left for other
            // tests.
            manager.disconnect();
            reset();
            server.shutdown();
        }
    }

    @Test
    public void disconnectBeforeTheHandshakeClosesTheSocket() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(upgrade());
        server.start();
        OkHttpWebSocketClient client = new OkHttpWebSocketClient("ws://127.0.0.1:" + server.getPort() + "/ws/push", 0);
        client.connect();
        // Disconnect comes right after connect, possibly before the handshake ends; the server
        // must still receive close code 1000.
        client.disconnect();
        assertEquals(Integer.valueOf(1000), closes.poll(5, TimeUnit.SECONDS));
        server.shutdown();
    }

    private static void reset() throws Exception {
        Field f = WebSocketManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Waits by wall clock and runs queued main-looper tasks every 20 ms, because the Robolectric
     * main looper runs nothing until it is idled.
     */
    private static void pause(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checks up to 250 times, 20 ms apart (about 5 s), idling the looper between checks; the last
     * check asserts, so a timeout fails as "timed out".
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
