/*
 * Runs SdkAgent's jobs through the example game against a StandInServer. Each test gets a freshly
 * reset SDK and a DomainManager initialized against the server, with every fusion, official and
 * advert host pointed at it. The game is started by StartEngine, and the Sentry assist plug-in is
 * wrapped so its invokeMethod and reportMethod calls land in plugin. The game's callbacks are read
 * back as text from engine.run. reset nulls the ValroVanSdk, DomainManager and AssistSdkManager
 * singletons and clears the static FusionSdkContext and ValroVanContext fields before and after
 * each test, so no test sees another's init, login or user.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.valrovan.example.GameActivity;
import com.valrovan.example.StartEngine;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.AdvHostList;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.common.domain.DomainManager;
import com.valrovan.sdk.common.sentry.LNSentrySDK;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** SdkAgent's jobs as the example game reaches them, against the stand-in (the start's path is StartTest's). */
@RunWith(RobolectricTestRunner.class)
public class SdkAgentJobsTest {

    private StandInServer server;
    private StartEngine engine;
    /**
     * The GameActivity that engine.start leaves in FusionSdkContext.initContext.
     */
    private GameActivity game;
    private ValroVanSdk sdk;
    /** What an assist plug-in (the Sentry one, wrapped) is handed by invokeMethod / reportMethod. */
    private final List<String> plugin = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start(0);
        // Runs before DomainManager init so the SDK singletons are created anew for this server.
        reset();
        DomainManager.getInstance().init(RuntimeEnvironment.getApplication(), server.rootDomain(), "10001", "standin-app-key", "YOUR_DOMAIN_SECRET");
        assertTrue(DomainManager.getInstance().awaitInit(5000));
        // the host lists read DomainManager once per sandbox (other tests may come first): aim them here
        for (List<HostList.Host> hosts : HostList.HOSTS.values()) for (HostList.Host h : hosts) h.url = server.baseUrl();
        // The official platform keeps its own host lists, pointed at the server as well.
        for (List<com.valrovan.official.common.HostList.Host> hosts : com.valrovan.official.common.HostList.HOSTS.values()) {
            for (com.valrovan.official.common.HostList.Host h : hosts) h.url = server.baseUrl();
        }
        // Advert requests use AdvHostList's default hosts, so they need the same redirect.
        for (AdvHostList.Host h : AdvHostList.getDefault()) h.url = server.baseUrl();
        engine = new StartEngine(server, null);
        engine.start();
        // Read only after engine.start, which is what sets initContext.
        game = (GameActivity) FusionSdkContext.initContext;
        sdk = ValroVanSdk.getInstance(game);
        AssistSdkManager assist = AssistSdkManager.getInstance(game);
        // The overrides never call the wrapped plug-in; they only record "invoke method" or
        // "report method params".
        assist.setWrapper("ln-sdk-sentry", new ThirdAssistPlatformWrapper(assist.getPlatform("ln-sdk-sentry")) {
            public void invokeMethod(Activity a, String method, String params) {
                plugin.add("invoke " + method);
            }

            public void reportMethod(Activity a, String method, String params) {
                plugin.add("report " + method + " " + params);
            }
        });
    }

    @After
    public void stopGame() throws Exception {
        // The game finishes and one wait:0 step runs before the server closes.
        game.finish();
        engine.run("wait:0");
        server.close();
        LNSentrySDK.close();                                         // the game set it up
        reset();
        CallbackHandler.setSdkListener(null);
    }

    private static void reset() throws Exception {
        // Each singleton's instance lives in the named private static field and is nulled by
        // reflection.
        for (Object[] f : new Object[][]{{ValroVanSdk.class, "sInstance"}, {DomainManager.class, "instance"}, {AssistSdkManager.class, "sInstance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        FusionSdkContext.initResult = null;
        FusionSdkContext.checkCompatUpdateRsp = null;
        // Clears the login state, so every test starts logged out.
        FusionSdkContext.curUserId = FusionSdkContext.fuUid = FusionSdkContext.curToken = null;
        FusionSdkContext.ipInfo = FusionSdkContext.rebate_tk = null;
        FusionSdkContext.is_show_yf = "0";
        FusionSdkContext.initContext = null;
        FusionSdkContext.curAccount = FusionSdkContext.loginId = null;
        // Marks the official platform as not initialized and logged out.
        ValroVanContext.initStatus = ValroVanContext.INIT_NONE;
        ValroVanContext.isLogin = false;
        ValroVanContext.currentUser = null;
    }

    /** The next activity the game starts (waits for the network). */
    private Intent started() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, taking the application's next started
        // intent and idling the main looper between tries.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no activity started");
    }

    private Object invoke(String method, String params) {
        return sdk.valroVanInvokeMethod(game, method, params);
    }

    @Test
    public void invokeMethodAnswersTheGameOrForwards() throws Exception {
        // Settings the init answer returns: the record number and URL for getRecord, and the
        // rebate show flag for is_show_redbate.
        server.set("init.record_number", "ICP-0001");
        server.set("init.record_number_url", "icp-url");
        server.set("rebate.act.is_show", "1");
        assertEquals("[onInit: onSuccess]", engine.run("tap:btn_init").toString());
        plugin.clear();

        assertEquals("valrovan", invoke("getChannelLabel", ""));   // returns early: not forwarded
        assertNull(invoke("getRecord", ""));                        // falls through: the platform's answer
        // The UUID is read back here and expected in getDeviceUUID's answer below.
        String uuid = (String) invoke("getDeviceUUIDSpec", "");
        for (String m : new String[]{"getChannelParm", "getDeviceUUID", "is_show_redbate", "getIpInfo"}) invoke(m, "");
        assertEquals(false, invoke("isRoot", ""));
        // With this emulator fingerprint, isEmulator answers true, while isRoot stays false under
        // Robolectric.
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu");
        assertEquals(true, invoke("isEmulator", ""));
        // Every job answers the game through compatCallback under the label valrovan and
        // "SdkAgent." plus its method name; getChannelLabel's answer data is null.
        assertEquals("[compatCallback: valrovan SdkAgent.getChannelLabel null, "
                + "compatCallback: valrovan SdkAgent.getRecord {\"record_number\":\"ICP-0001\",\"record_number_url\":\"icp-url\"}, "
                + "compatCallback: valrovan SdkAgent.getChannelParm {\"ln_fusion_ad_ver\":\"1\",\"ln_appid\":\"20001\",\"ln_fusion_ver\":\"1001\","
                + "\"ln_fusion_appkey\":\"standin-app-key\",\"ln_appkey\":\"standin-official-key\",\"ln_fusion_appid\":\"10001\",\"ln_channel\":\"valrovan\"}, "
                + "compatCallback: valrovan SdkAgent.getDeviceUUID {\"uuid\":\"" + uuid + "\"}, "
                + "compatCallback: valrovan SdkAgent.is_show_redbate {\"is_show_redbate\":\"1\"}, "
                + "compatCallback: valrovan SdkAgent.getIpInfo {\"ip_info\":\"127.0.0.1\"}, "
                + "compatCallback: valrovan SdkAgent.isRoot {\"is_root\":false}, "
                + "compatCallback: valrovan SdkAgent.isEmulator {\"isEmulator\":true}]", engine.run("wait:0").toString());
        // Only five of the eight calls reach the plug-in: getChannelLabel, isRoot and isEmulator
        // do not.
        assertEquals("[invoke getRecord, invoke getChannelParm, invoke getDeviceUUID, invoke is_show_redbate, invoke getIpInfo]", plugin.toString());

        plugin.clear();
        // reportEvent hands the plug-in its event_name and event_properties as a report before the
        // invoke; clientEvent reports its whole params string.
        invoke("reportEvent", "{\"event_name\":\"level_up\",\"event_properties\":\"lv=5\"}");
        invoke("clientEvent", "{\"event\":\"open_shop\"}");
        assertEquals("[report level_up lv=5, invoke reportEvent, report clientEvent {\"event\":\"open_shop\"}, invoke clientEvent]", plugin.toString());

        invoke("show_redbate", "");
        // show_redbate opens a web activity whose url is the server's h5 page with the rebate
        // token from the init answer.
        assertEquals(server.baseUrl() + "/static/h5.html?rebate_tk=standin-rebate-tk", started().getStringExtra("url"));

        // the game's own uid rides on the role report of the same role
        invoke("sendValrovanUid", "{\"uid\":\"game-uid-7\",\"role_id\":\"role-1001\"}");
        // The role report from tap:btn_role follows sendValrovanUid, and the server's kept role
        // carries the game's uid.
        engine.run("tap:btn_role");
        assertEquals("game-uid-7", server.kept("role").get(0).getString("uid"));
    }

    @Test
    public void deviceJobsOfInvokeMethod() throws Exception {
        PowerManager power = (PowerManager) game.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsPowerSaveMode(true);
        System.setProperty("robolectric.validateReceiverExportFlags", "true");   // as Android 14 checks the game (target 34)
        try {
            // While power save is on the job answers "1"; later the system broadcast reports
            // saveMode 0, and the two vendor broadcasts add nothing.
            assertEquals("1", invoke("isPowerSaveMode", ""));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        shadowOf(power).setIsPowerSaveMode(false);
        game.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        game.sendBroadcast(new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION"));   // vendor ones without extras: not reported
        game.sendBroadcast(new Intent("miui.intent.action.POWER_SAVE_MODE_CHANGED"));
        assertEquals("[compatCallback: valrovan SdkAgent.isPowerSaveMode {\"saveMode\":\"1\"}, "
                + "compatCallback: valrovan SdkAgent.isPowerSaveMode {\"saveMode\":\"0\"}]", engine.run("wait:0").toString());

        // The permission docs view shows the given title in the game's layout, and a permission
        // result afterwards removes it.
        invoke("showPermissionDocs", "{\"title\":\"Storage\",\"docs\":\"to keep your screenshots\"}");
        shadowOf(Looper.getMainLooper()).idle();
        int title = game.getResources().getIdentifier("ln_permission_docs_title", "id", game.getPackageName());
        assertEquals("Storage", ((TextView) game.findViewById(title)).getText().toString());
        game.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(game.findViewById(title));

        ComponentName alias = new ComponentName(game, "com.valrovan.example.IconSpring");
        // Enables the launcher alias named IconSpring.
        invoke("setIconName", "IconSpring");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, game.getPackageManager().getComponentEnabledSetting(alias));

        // Starts today, ends far ahead and fires at 23:59:59; the expected trigger is today at
        // 23:59:59.000 local time, or the same time tomorrow once that moment has passed, e.g. a
        // run at 23:59:59.500 expects the next day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        invoke("setNotification", "{\"title\":\"Daily gift\",\"content\":\"come back\",\"startTime\":\"" + today
                + "\",\"endTime\":\"2099-12-31\",\"pushTime\":\"23:59:59\"}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 59);
        at.set(Calendar.SECOND, 59);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // Firing the scheduled alarm posts a notification carrying the given title.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Daily gift", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

        // showPermissionDocs and setIconName answer the game; setNotification adds no answer.
        assertEquals("[compatCallback: valrovan SdkAgent.showPermissionDocs {\"is_show\":\"true\"}, "
                + "compatCallback: valrovan SdkAgent.setIconName {\"success\":true}]", engine.run("wait:0").toString());
    }

    @Test
    public void openWebGoesThroughTheRedirect() throws Exception {
        engine.run("tap:btn_init");
        // lnSdkUrl links go through a redirect request, and the web activity gets the server's
        // bind page.
        sdk.valrovanOpenWeb(game, "lnSdkUrl://uc/user/bind");
        assertEquals(server.baseUrl() + "/static/bind.html", started().getStringExtra("url"));
        // An empty ok_msg makes the redirect answer fail, so the web activity gets the raw link
        // and a network toast is shown.
        server.set("fusion.ok_msg", "");                             // the redirect answer fails
        sdk.valrovanOpenWeb(game, "lnSdkUrl://uc/user/bind");
        assertEquals("lnSdkUrl://uc/user/bind", started().getStringExtra("url"));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginBeforeInitNoticeChargeRouteAndExit() throws Exception {
        // Before init, charge fails with -104, and the token, verify key, verify flag and H5 URL
        // give null, empty or false.
        assertEquals("[onCharge: onFailure -104 SDK未初始化或初始化失败]", engine.run("tap:btn_pay").toString());
        assertNull(invoke("getAccessToken", ""));
        assertEquals("", sdk.getVerifyKey());
        assertFalse(sdk.isVerify());
        assertEquals("", sdk.getH5Url());
        // Notices and verify settings the next init answer carries.
        server.set("init.login_notice", "server maintenance at 3:00");
        server.set("init.pay_notice", "double gems today");
        server.set("init.is_vertify", "1");
        server.set("init.vertify_key", "vk-7");

        engine.run("tap:btn_login");                                 // inits (with the loading screen) first
        engine.run("tap:ln_notice_ibtn_close");                      // the login notice, then the login screen
        // The uid is cut from "uid=" to the next space, e.g. "onLoginSuccess: uid=42 token=x"
        // gives "42".
        String login = engine.run("tap:ln_index_guest_btn").get(0);
        String uid = login.substring(login.indexOf("uid=") + 4, login.indexOf(' ', login.indexOf("uid=")));
        // After the login's init, the verify key, verify flag and H5 URL come from the init
        // answer.
        assertEquals("vk-7", sdk.getVerifyKey());
        assertTrue(sdk.isVerify());
        assertEquals(server.baseUrl() + "/static/h5.html", sdk.getH5Url());

        // Both the union uid and the fusion uid equal the login uid.
        JSONObject union = (JSONObject) invoke("getLnUnionUid", "");
        assertEquals("{\"ln_union_uid\":\"" + uid + "\",\"ln_fusion_appid\":\"10001\",\"ln_fusion_uid\":\"" + uid + "\"}", union.toString());
        final List<String> verify = new ArrayList<>();
        // The mobile check asks the server's /api/user/isBind and answers the listener once.
        sdk.valroVanVerifiMobile(game, new CallbackHandler.OnVerifiMobileListener() {
            public void onSuccess() { verify.add("bound"); }
            public void onFailure(int code, String msg) { verify.add(code + " " + msg); }
        });
        engine.run("wait:0");
        assertEquals(1, verify.size());                              // the platform asked the stand-in
        assertTrue(server.calls().toString().contains("/api/user/isBind"));

        // check_pay "0": the default platform pays; "1": the third-party one, inited first (one platform is both here)
        int inits = server.count("official_init");
        // Each round's expected init count is inits plus checkPay: "0" keeps it unchanged, "1"
        // adds one, since the third-party platform inits before it pays.
        for (String checkPay : new String[]{"0", "1"}) {
            server.set("order.check_pay", checkPay);
            assertTrue(engine.run("tap:btn_pay").isEmpty());
            engine.run("tap:ln_notice_ibtn_close");                  // the pay notice comes first
            assertEquals(inits + Integer.parseInt(checkPay), server.count("official_init"));
            assertEquals("[onCharge: onFailure -102 支付未完成]", engine.run("back").toString());
        }

        // no host answers the order: back on the network-error dialog still ends the charge
        for (List<HostList.Host> hosts : HostList.HOSTS.values()) for (HostList.Host h : hosts) h.url = "http://127.0.0.1:1";
        // With every host unreachable, the order request fails on each host.
        engine.run("tap:btn_pay");
        engine.run("tap:ln_notice_ibtn_close");
        // Steps a quarter second at a time, at most 40 times, until a showing dialog that is not a
        // ProgressDialog appears.
        for (int i = 0; i < 40 && (!ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            engine.run("wait:0.25");                                 // a second on each host, then the retry dialog
        }
        String failed = engine.run("back").toString();
        // Backing out of that dialog ends the charge with -103, whatever the message.
        assertTrue(failed, failed.startsWith("[onCharge: onFailure -103 "));
        // The exit button reports onGameExit to the game.
        assertEquals("[onExit: onGameExit]", engine.run("tap:btn_exit").toString());
    }
}
