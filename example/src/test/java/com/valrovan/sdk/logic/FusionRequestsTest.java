/*
 * Drives the SDK's fusion requests (init, order, online time and role) against a StandInServer
 * that is shared by every test in the class. Before each test, the static FusionSdkContext is
 * given the server's app id and key and the host lists are pointed at its base URL. Rec gathers
 * each asynchronous IResponse callback and pumps the main looper until one arrives. Because the
 * server is shared, the tests read count() before acting and index kept() from that count. In this
 * way they only look at their own requests.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.sdk.common.AdvHostList;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The fusion requests against the stand-in server (issue 4 "Done when"). */
@RunWith(RobolectricTestRunner.class)
public class FusionRequestsTest {

    /**
     * Started once for the class, so request counts and kept bodies build up across tests.
     */
    private static StandInServer server;

    /** Collects one IResponse callback. */
    static class Rec<T> implements IResponse<T> {
        T result;
        ValroVanFusionException error;

        public void onStart() {}

        public void onComplete(T t) { result = t; }

        public void onError(ValroVanFusionException e) { error = e; }

        /**
         * Polls for up to 20 s, idling the Robolectric main looper every 20 ms so that callbacks
         * posted to the main thread can run.
         */
        Rec<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (result == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no callback", result != null || error != null);
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        // The app id and key come from the server's own settings, so the signed, encrypted
        // requests are accepted; the wrongAppKey test overrides the key.
        FusionSdkContext.fusionAppId = server.setting("app.id");
        FusionSdkContext.fusionAppKey = server.setting("app.key");
        FusionSdkContext.fusionVer = "1";
        FusionSdkContext.fusionAdVer = "1";
        FusionSdkContext.channel = "valrovan";
        FusionSdkContext.host = "cn";
        Constant.Message.init();
        // The host lists read DomainManager once per process (other tests may come first): aim them here.
        for (List<HostList.Host> hosts : HostList.HOSTS.values()) {
            for (HostList.Host h : hosts) h.url = server.baseUrl();
        }
        // The advertising hosts get the same base URL as the main host lists.
        for (AdvHostList.Host h : AdvHostList.getDefault()) h.url = server.baseUrl();
    }

    /**
     * Sends an init request with the given oaid, requires a success callback, and parses the
     * response into an InitResult for the test.
     */
    private InitResult init(String oaid) throws Exception {
        Rec<InitResponse> rec = new Rec<>();
        new OkHttpAsyncTask<InitResponse>(rec, InitResponse.class, RuntimeEnvironment.getApplication(), false)
                .execute(NetMsgHandler.createInitRequest(RuntimeEnvironment.getApplication(), oaid, "adv", "ch"));
        rec.await();
        assertNull(rec.error);
        return InitResult.parse(rec.result);
    }

    @Test
    public void initGivesTheStandInSettings() throws Exception {
        // These server settings must come back through InitResult, which shows the response is
        // read by field.
        server.set("init.role_level_interval", "42");
        server.set("init.login_notice", "welcome");
        InitResult r = init("oaid-1");
        assertEquals(42, r.getRoleLevelReportInterval());
        assertEquals("welcome", r.getLoginNotice());
        // The test never sets 300, so it is the server's default alive value.
        assertEquals(300, r.getAlive());
        assertFalse(r.getAccessToken().isEmpty());
        // The server time is accepted if it is within 60 s of the local clock.
        assertTrue(Math.abs(r.getCurrentCalendar().getTimeInMillis() - System.currentTimeMillis()) < 60000);
        // the encrypted, signed body was read back by the server
        assertEquals("oaid-1", server.kept("init").get(server.count("init") - 1).getString("oaid"));
    }

    @Test
    public void wrongAppKeyGetsTheServersRefusal() throws Exception {
        // The server has to reject the signature: error code 1001 with its configured
        // sign_error_msg, and no result.
        FusionSdkContext.fusionAppKey = "standin-other-key"; // another app's key
        Rec<InitResponse> rec = new Rec<>();
        new OkHttpAsyncTask<InitResponse>(rec, InitResponse.class, RuntimeEnvironment.getApplication(), false)
                .execute(NetMsgHandler.createInitRequest(RuntimeEnvironment.getApplication(), "", "", ""));
        rec.await();
        assertNull(rec.result);
        assertEquals(1001, rec.error.getErrorCode());
        assertEquals(server.setting("fusion.sign_error_msg"), rec.error.getMessage());
    }

    @Test
    public void orderShowsThePayNoticeThenOrders() throws Exception {
        // A pay notice makes order show NoticeDialogActivity first; check_pay is expected back
        // unchanged in the order response.
        server.set("init.pay_notice", "pay notice text");
        server.set("order.check_pay", "1");
        // order reads the init result from the static context, so init must run first.
        FusionSdkContext.initResult = init("");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rec<OrderResponse> rec = new Rec<>();
        PayManager.getInstance(activity).order(activity, 600, "ext", "10", "cp-1", "gem", "r1", "role", "s1",
                "", "", rec, false, "", "");
        // The notice is started as an activity, and is then built from that same intent to inspect
        // its text.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeDialogActivity.class.getName(), intent.getComponent().getClassName());
        Activity notice = Robolectric.buildActivity(NoticeDialogActivity.class, intent).setup().get();
        int id = notice.getResources().getIdentifier("ln_notice_content_txt", "id", notice.getPackageName());
        assertEquals("pay notice text", ((TextView) notice.findViewById(id)).getText().toString());
        // The order request is only sent after the notice closes, so the count is taken here,
        // before the close click.
        int before = server.count("order");
        notice.findViewById(notice.getResources().getIdentifier("ln_notice_ibtn_close", "id", notice.getPackageName()))
                .performClick();
        rec.await();
        assertEquals("1", rec.result.getData().get("check_pay").getAsString());
        assertEquals(before + 1, server.count("order"));
        // The order_id the server kept equals the one in the response, and the CP order id arrives
        // as given.
        assertEquals(server.kept("order").get(before).getString("order_id"),
                rec.result.getData().get("order_id").getAsString());
        assertEquals("cp-1", server.kept("order").get(before).getString("cp_order_id"));
    }

    @Test
    public void onlineTimeAndRoleReachTheServer() throws Exception {
        // The online and role uploads rely on an init result being present.
        FusionSdkContext.initResult = init("");
        int online = server.count("online");
        Rec<UploadOnlineResponse> up = new Rec<>();
        // The listener is removed after the upload, so later uploads do not write into this Rec.
        OnlineTimeManager.getInstance().addListener(up);
        OnlineTimeManager.getInstance().upload(RuntimeEnvironment.getApplication(), "r1", "s1", "valrovan", 90);
        up.await();
        OnlineTimeManager.getInstance().removeListener(up);
        assertNull(up.error);
        assertEquals(online + 1, server.count("online"));
        // The 90 passed to upload arrives as the string "90" in the seconds field.
        assertEquals("90", server.kept("online").get(online).getString("seconds"));

        GameRoleBean role = new GameRoleBean();
        role.setType("1");
        role.setRoleid("r1");
        role.setLevel("3");
        int roles = server.count("role");
        Rec<BaseResponse> rec = new Rec<>();
        // A type 1 role report must reach the role endpoint with role_id r1.
        CollectInfoManager.getInstance().collectGameRoleInfo(RuntimeEnvironment.getApplication(), role, "", "", rec);
        rec.await();
        assertNull(rec.error);
        assertEquals(roles + 1, server.count("role"));
        assertEquals("r1", server.kept("role").get(roles).getString("role_id"));
    }
}
