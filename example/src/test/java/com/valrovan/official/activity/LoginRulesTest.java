/*
 * Checks the official login screens' input rules, the SMS resend countdown, and how a stale token,
 * a cancelled login and a disabled login reach the game as login failures. setUp gives each test a
 * fresh StandInServer with every official host pointed at it, a new game activity and an
 * initialized ValroVanPlatform. tearDown clears the listener and the SMS singletons and closes the
 * server. The listener writes each callback into got as "login" or "code message", and the tests
 * compare those strings. Screens open by building the activity from the intent just started, and
 * the server's kept and count records show which requests went out.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrovan.official.ValroVanPlatform;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.contract.impl.MobileRegistPresenter;
import com.valrovan.official.dao.UserDaoPrefImpl;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.open.CallbackHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The official screens' input rules, SMS resend rule, and the login failures that must reach the game. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private StandInServer server;
    private Activity game;
    private ValroVanPlatform platform;
    /**
     * Cleared by init both before and after initializing, so a test sees only the callbacks that
     * follow it.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        for (List<HostList.Host> hosts : HostList.HOSTS.values()) {
            for (HostList.Host host : hosts) host.url = server.baseUrl();
        }
        // The SMS countdown and the registration presenter are singletons; resetting them before
        // and after each test keeps a running countdown from one test from disabling another
        // test's send button.
        resetSms();
        CallbackHandler.setSdkListener(new CallbackHandler.SdkListener() {
            public void onLoginSuccess(String uid, String token) { got.add("login"); }
            public void onLoginFailure(int code, String msg) { got.add(code + " " + msg); }
            public void onLogoutSuccess() { }
            public void compatCallback(String label, String cls, String method, JSONObject data) { }
        });
        game = Robolectric.buildActivity(Activity.class).setup().get();
        platform = new ValroVanPlatform();
        // init blocks until the init callback arrives, so every test starts with the platform
        // initialized.
        init();
    }

    @After
    public void tearDown() throws Exception {
        // The listener is static, so clearing it keeps this test's list from collecting callbacks
        // during later tests.
        CallbackHandler.setSdkListener(null);
        resetSms();
        server.close();
    }

    @Test
    public void registrationInputRulesAndSmsResend() throws Exception {
        LoginActivity.start(game, LoginActivity.MODE_ACCOUNT_REG);
        LoginActivity reg = next(game, LoginActivity.class);
        // Every rejected submit is judged on the screen: the count check below finds no
        // official_account request on the server.
        assertEquals(Constant.Message.USER_ACCOUNT_FORMAT, submit(reg, "ab", "secret123", true));
        assertEquals(Constant.Message.USER_PSW_FORMAT, submit(reg, "h13user1", "12345", true));
        assertEquals(Constant.Message.USER_PSW_INVALID, submit(reg, "h13user1", "密码密码密码", true));
        // With valid input but the box unchecked, the message is the screen's own protocol string,
        // read through LoginActivity.string.
        assertEquals(reg.string("ln4_account_regist_protocol_check"), submit(reg, "h13user1", "secret123", false));
        LoginActivity.start(game, LoginActivity.MODE_MOBILE_REG);
        LoginActivity mobile = next(game, LoginActivity.class);
        assertEquals(reg.string("ln4_mobile_regist_protocol_check"), submit(mobile, "13800001111", "secret123", false));
        // A three-digit code is refused as invalid even with the box checked.
        type(mobile, "ln_code_edt", "123");
        assertEquals(Constant.Message.USER_AUTHCODE_INVALID, submit(mobile, "13800001111", "secret123", true));
        assertEquals(0, server.count("official_account"));

        // one code a countdown for the same phone and type; another phone or type gets its own
        sendSms(mobile, "13800001111", 1);
        assertFalse(view(mobile, "ln_send_sms_btn").isEnabled());
        sendSms(mobile, "13800001111", 1);
        sendSms(mobile, "13800002222", 2);
        LoginActivity.start(game, LoginActivity.MODE_SMS_LOGIN);
        LoginActivity sms = next(game, LoginActivity.class);
        sendSms(sms, "13800002222", 3);
        // The third kept SMS is the one sent from the SMS login screen, and its type is "1".
        assertEquals("1", server.kept("official_sms").get(2).getString("type"));
        // Advancing the main looper clock by 61 seconds ends the countdown, so the button is
        // enabled again and the same phone and type reach a fourth code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view(sms, "ln_send_sms_btn").isEnabled());
        sendSms(sms, "13800002222", 4);
    }

    @Test
    public void staleTokenCancelAndClosedLoginReachTheGame() throws Exception {
        // A saved user carrying a token: logging in with it falls back to the login screen with a
        // toast and no callback yet.
        UserBean stale = new UserBean();
        stale.setAccount("h13stale");
        stale.setLogin_token("stale-token");
        stale.setType(11);
        stale.setLast_time(System.currentTimeMillis());
        UserDaoPrefImpl.getInstance(game).saveOrUpdateUser(stale);
        platform.login(game);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(game, LoginActivity.class);
        // The failed token login alone tells the game nothing; only backing out of the login
        // screen reports -102 with the cancel string.
        assertTrue(got.isEmpty());
        login.onBackPressed();
        assertEquals("[-102 " + login.string("ln_login_cancel") + "]", got.toString());

        // With is_login false in the init answer, re-initializing makes login show
        // NoticeDialogActivity; closing it reports -102 with the disabled-login message.
        server.set("official.init.is_login", "false");
        init();
        platform.login(game);
        NoticeDialogActivity notice = next(game, NoticeDialogActivity.class);
        view(notice, "ln_notice_ibtn_close").performClick();
        assertEquals("[-102 " + Constant.Message.LOGIN_DISABLE_MESSAGE + "]", got.toString());
        // Removes the saved user from preferences so later logins do not find it.
        UserDaoPrefImpl.getInstance(game).delUserByUserName("h13stale");
    }

    @Test
    public void autoLoginOfUnboundAccountOffersTheBindNotice() throws Exception {
        // The init answer turns on the bind notice and sets login_sec to 1, matching the
        // one-second clock advance on the auto-login screen below.
        server.set("official.init.isShowAccountBind", "true");
        server.set("official.init.login_sec", "1");
        init();
        LoginActivity.start(game, LoginActivity.MODE_ACCOUNT_REG);
        // Registers and logs in h1auto, which saves it so the next platform login opens
        // AutoLoginActivity.
        submit(next(game, LoginActivity.class), "h1auto", "secret123", true);
        await(() -> got.contains("login"));
        got.clear();
        platform.login(game);
        AutoLoginActivity auto = next(game, AutoLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> shadowOf(auto).peekNextStartedActivity() != null);
        next(auto, SaveAccountActivity.class);                      // the notice, not the game's login success
        assertTrue(got.isEmpty());
        UserDaoPrefImpl.getInstance(game).delUserByUserName("h1auto");
    }

    /**
     * Clears got, initializes with the server's app id and key, waits for the init callback, then
     * clears got again so the init entry never shows in a test's assertions; calling it again
     * after changing a server setting makes the platform take the new init answer.
     */
    private void init() throws Exception {
        got.clear();
        Properties props = new Properties();
        props.put("ln_appid", server.setting("official.app.id"));
        props.put("ln_appkey", server.setting("official.app.key"));
        platform.init(game, props, new CallbackHandler.OnInitListener() {
            public void onSuccess() { got.add("init"); }
            public void onFailure(int code, String msg) { got.add("initFailure " + msg); }
        });
        await(() -> got.contains("init"));
        got.clear();
    }

    /** Taps send for phone; the stand-in then holds `sent` codes in all. */
    private void sendSms(LoginActivity a, String phone, int sent) throws Exception {
        type(a, "ln_account_edt", phone);
        view(a, "ln_send_sms_btn").performClick();
        // The send answer puts a message containing the phone into ln_msg_txt; waiting for it
        // ensures the request finished before the count is read.
        await(() -> msg(a).contains(phone));
        assertEquals(sent, server.count("official_sms"));
        // Empties the message so the next call's wait cannot be satisfied by this call's text.
        type(a, "ln_msg_txt", "");
    }

    /**
     * Fills both fields, sets the protocol box, taps submit and reads the message at once, so it
     * only shows checks the screen decides before any answer; the auto-bind test ignores its
     * result and waits instead.
     */
    private static String submit(LoginActivity a, String account, String pwd, boolean agree) {
        type(a, "ln_account_edt", account);
        type(a, "ln_password_edt", pwd);
        ((CheckBox) view(a, "ln_protocol_cb")).setChecked(agree);
        view(a, "ln_submit_btn").performClick();
        return msg(a);
    }

    /**
     * Resets the countdown manager and nulls MobileRegistPresenter's private static sInstance by
     * reflection, so no presenter state carries between tests.
     */
    private static void resetSms() throws Exception {
        SmsCountdownManager.getInstance().reset();
        Field f = MobileRegistPresenter.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Up to 1000 rounds of idling the main looper and sleeping 10 ms; one last call decides the
     * assertion.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Takes the next intent started from `from`, checks its target class and builds that activity
     * from the same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static android.view.View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    /**
     * ln_msg_txt holds the inline message of the official screens.
     */
    private static String msg(Activity a) {
        return ((TextView) view(a, "ln_msg_txt")).getText().toString();
    }
}
