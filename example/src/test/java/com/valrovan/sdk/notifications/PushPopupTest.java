/*
 * Checks that pushes over the socket from a StandInServer open popups one at a time, in order. The
 * popups are a native one, then a picture, then an H5 WebView, and the test closes each to release
 * the next. Along the way it checks three more things: the role set before connecting reaches the
 * server, the picture keeps its "don't show today" tick across rotation, and the H5 bridge answers
 * getData and reports an action. The closing animation activity must finish by itself. pause and
 * await pump the main looper so that the SDK's posted work runs.
 */
package com.valrovan.sdk.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrovan.sdk.notifications.activity.LNNotificationsAnimationActivity;
import com.valrovan.sdk.notifications.dialog.NativePopupDialog;
import com.valrovan.sdk.notifications.dialog.PicturePopupDialog;
import com.valrovan.sdk.notifications.dialog.WebViewPopupDialog;
import com.valrovan.sdk.notifications.open.model.LNNotificationsModel;
import com.valrovan.sdk.notifications.open.model.LNRoleInfo;
import com.valrovan.sdk.notifications.webview.jsbridge.JsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Pushes from the stand-in open the popups one after another, the H5 bridge answers, the role reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {

    /**
     * A new server per test, unlike the shared one in FusionRequestsTest, so counts here start at
     * zero.
     */
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The SDK is a singleton, so destroying it stops its state carrying over into the next
        // test.
        LNNotificationsCenterSDK.getInstance().destroy(activity);
        server.close();
    }

    @Test
    public void pushesShowInTurn() throws Exception {
        LNNotificationsCenterSDK sdk = LNNotificationsCenterSDK.getInstance();
        sdk.init(activity, true);
        LNRoleInfo role = new LNRoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        role.setRoleLevel(12);
        sdk.uploadUserInfo(role); // before the socket opens: sent once connected
        LNNotificationsModel model = new LNNotificationsModel();
        model.setHost(server.baseUrl());
        model.setAppId("10001");
        model.setUid("u1");
        model.setToken("t1");
        sdk.wsConnect(activity, model);

        await(() -> server.count("push_role") == 1);
        JSONObject kept = server.kept("push_role").get(0);
        assertEquals("r1", kept.getString("roleId"));
        assertEquals(12, kept.getInt("roleLevel"));
        assertEquals("u1", kept.getString("uid"));

        Dialog nativePopup = awaitDialog(NativePopupDialog.class, 1);
        pause(300); // the other three have arrived by now but wait their turn
        // Only one dialog has ever been shown, and no activity has started, so the queued pushes
        // are held back until the first closes.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        click(nativePopup, "ln_notifications_iv_close");

        Dialog picture = awaitDialog(PicturePopupDialog.class, 2);
        pause(300); // its size is measured again at every layout: it must keep a visible height
        // A height above 100 shows the picture was laid out with a real size.
        assertTrue(picture.findViewById(id("ln_notifications_iv_picture")).getHeight() > 100);
        picture.findViewById(id("ln_notifications_cb_dont_show_today")).performClick();
        RuntimeEnvironment.setQualifiers("+land");       // rotated: the content is made again, the tick stays
        activity.getApplication().onConfigurationChanged(activity.getResources().getConfiguration());
        pause(300);
        click(picture, "ln_notifications_iv_close");
        await(() -> server.count("push_report") == 2); // picture_show, picture_close
        // Index 1 is picture_close, which must carry the tick set before rotation.
        assertTrue(server.kept("push_report").get(1).getBoolean("dontShowToday"));
        // Restores portrait so the rest of the test and later tests do not run in landscape.
        RuntimeEnvironment.setQualifiers("+port");

        Dialog h5 = awaitDialog(WebViewPopupDialog.class, 3);
        ViewGroup container = h5.findViewById(id("ln_notifications_fl_container"));
        // The WebView is added in code as the container's first child.
        WebView webView = (WebView) container.getChildAt(0);
        // The page gets the push data Base64-encoded and then URL-encoded as its data parameter.
        String encoded = URLEncoder.encode(Base64.encodeToString("standin-h5-data".getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        assertEquals(server.baseUrl() + "/static/push_popup.html?data=" + encoded, shadowOf(webView).getLastLoadedUrl());
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("valrovanJS");
        // A call with a callbackId is answered by evaluating javascript:<callbackId>('<data>') in
        // the WebView.
        bridge.onNativeMethods("{\"method\":\"getData\",\"callbackId\":\"onData\"}");
        await(() -> ("javascript:onData('" + encoded + "')").equals(shadowOf(webView).getLastEvaluatedJavascript()));
        // action sends a third report with action reward and closes the H5 dialog.
        bridge.onNativeMethods("{\"method\":\"action\"}");
        await(() -> server.count("push_report") == 3);
        assertFalse(h5.isShowing());
        assertEquals("reward", server.kept("push_report").get(2).getString("action"));

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LNNotificationsAnimationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LNNotificationsAnimationActivity> anim =
                Robolectric.buildActivity(LNNotificationsAnimationActivity.class, intent).setup();
        await(() -> anim.get().isFinishing()); // one loop, then done
        ((ViewGroup) anim.get().findViewById(android.R.id.content)).getChildAt(0).performClick(); // a late tap does nothing
        anim.pause().stop().destroy();
        // getShownDialogs counts every dialog ever shown, so three means no dialog appeared after
        // the H5 one.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * performClick returns true only when a click listener is set, so a view without a handler
     * fails here.
     */
    private void click(Dialog dialog, String viewId) {
        assertTrue(dialog.findViewById(id(viewId)).performClick());
    }

    /**
     * Waits until exactly the given number of dialogs have been shown, then requires the latest
     * one to be of the given type and still showing.
     */
    private Dialog awaitDialog(Class<?> type, int shown) throws Exception {
        await(() -> ShadowDialog.getShownDialogs().size() == shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    /**
     * Runs for real time, idling the main looper every 20 ms but not moving its clock, so delayed
     * tasks only run as real time passes.
     */
    private static void pause(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Up to 250 rounds, each moving the looper clock 20 ms and sleeping 20 ms, so about 5 s; the
     * last check fails with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
