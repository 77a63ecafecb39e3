/*
 * Drives ValroVanPlatform through the real official activities under Robolectric, against a
 * StandInServer. The steps run in order: init, registration, an empty-account and a wrong-password
 * login, logout, quick login, and finally an unpaid web order. Each screen is reached by taking
 * the intent the previous activity started and building that activity from it, so the steps cannot
 * be reordered. Server answers arrive asynchronously, so await pumps the main looper until a
 * condition holds. The list got collects every listener callback as a short label and is what most
 * assertions read.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.ln.JsonObject;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.PyWebViewActivity;
import com.valrovan.official.activity.QuickLoginActivity;
import com.valrovan.official.common.HostList;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.PayResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The default platform driven as SdkAgent drives it, through the official screens (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class ValroVanPlatformTest {

    /**
     * Started inside the test and closed in stop, so a failing assertion still shuts the server
     * down.
     */
    private StandInServer server;
    /**
     * Filled by the SDK, init and charge listeners; the await conditions and the final charge
     * assertion read it.
     */
    private final List<String> got = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) server.close();
    }

    @Test
    public void registerLoginErrorsQuickLoginAndUnpaidOrder() throws Exception {
        server = StandInServer.start(0);
        // Points every host of every official host list at the server, so each later official
        // request made by the platform reaches it.
        for (List<HostList.Host> hosts : HostList.HOSTS.values()) {
            for (HostList.Host host : hosts) host.url = server.baseUrl();
        }
        // Installed before init so no login callback can be missed; onLoginSuccess records "login"
        // only when FusionSdkContext already holds the same uid and token.
        CallbackHandler.setSdkListener(new CallbackHandler.SdkListener() {
            public void onLoginSuccess(String uid, String token) {
                // The login-success path fills FusionSdkContext before the game hears of it.
                got.add(uid.equals(FusionSdkContext.curUserId) && token.equals(FusionSdkContext.curToken) ? "login" : "login without context");
            }
            public void onLoginFailure(int code, String msg) { got.add("loginFailure " + msg); }
            public void onLogoutSuccess() { got.add("logout"); }
            public void compatCallback(String label, String cls, String method, JSONObject data) { }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ValroVanPlatform platform = new ValroVanPlatform();
        Properties props = new Properties();
        props.put("ln_appid", server.setting("official.app.id"));
        props.put("ln_appkey", server.setting("official.app.key"));
        platform.init(game, props, new CallbackHandler.OnInitListener() {
            public void onSuccess() { got.add("init"); }
            public void onFailure(int code, String msg) { got.add("initFailure " + msg); }
        });
        // Init answers asynchronously; the server keeps exactly one official_init request for it.
        await(() -> got.contains("init"));
        assertEquals(1, server.kept("official_init").size());

        platform.login(game);
        IndexActivity index = next(game, IndexActivity.class);
        click(index, "ln_index_register_btn");
        LoginActivity reg = next(index, LoginActivity.class);
        // The nanoTime suffix modulo 100000 lies in 0..99999, e.g. 1234567890 gives "h6user67890",
        // so repeated runs against a server that keeps accounts seldom reuse a name.
        String account = "h6user" + System.nanoTime() % 100000;
        type(reg, "ln_account_edt", account);
        type(reg, "ln_password_edt", "secret123");
        ((CheckBox) view(reg, "ln_protocol_cb")).setChecked(true);
        click(reg, "ln_submit_btn");
        await(() -> got.contains("login"));
        // A successful registration finishes the registration screen as well as reporting the
        // login.
        assertTrue(reg.isFinishing());

        LoginActivity.startLogin(game, false);
        LoginActivity login = next(game, LoginActivity.class);
        // The empty account is rejected on the screen at once, which is why no await precedes the
        // message check.
        type(login, "ln_account_edt", "");
        click(login, "ln_submit_btn");
        assertEquals("账号不能为空", msg(login));
        type(login, "ln_account_edt", account);
        type(login, "ln_password_edt", "wrong-pass");
        click(login, "ln_submit_btn");
        // The wrong password must go to the server, so its message shows only after the answer;
        // await polls ln_msg_txt until it matches.
        await(() -> "密码错误".equals(msg(login)));

        platform.logout(game);
        assertTrue(got.contains("logout"));
        // With the account saved from registration, login now opens QuickLoginActivity showing
        // that account instead of IndexActivity.
        platform.login(game);
        QuickLoginActivity quick = next(game, QuickLoginActivity.class);
        assertEquals(account, ((TextView) view(quick, "ln_account_txt")).getText().toString());
        // Cleared so the "login" awaited next can only come from the quick login.
        got.clear();
        click(quick, "ln_submit_btn");
        await(() -> got.contains("login"));

        JsonObject order = new JsonObject();
        order.addProperty("order_id", "cp-8");
        order.addProperty("cp_goodName", "gem");
        order.addProperty("cp_amount", 600L);
        platform.orderAndPay(game, order, new CallbackHandler.OnChargeListener() {
            public void onSuccess(PayResult result) { got.add("paid"); }
            public void onFailure(int code, String msg) { got.add("charge " + code + " " + msg); }
        });
        // The pay screen starts only after the order answer, hence the wait for a started activity
        // before next takes it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        PyWebViewActivity pay = next(game, PyWebViewActivity.class);
        String url = shadowOf((android.webkit.WebView) view(pay, "ln_pay_web")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/static/official_pay.html?order_id="));
        // Leaving the pay page unpaid ends the charge with -102, and the server still holds the
        // order as unpaid.
        pay.onBackPressed();
        assertTrue(got.toString(), got.contains("charge -102 支付未完成"));
        assertEquals("unpaid", server.kept("official_order").get(0).getString("status"));
    }

    /**
     * Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds in all;
     * the final call decides the assertion, so a condition that became true on the last idle still
     * passes.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Takes and removes the next intent started from `from`, checks its target class and builds
     * the activity from that intent so its extras arrive; when nothing was started, getComponent
     * fails on the null intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Resolves the id by its resource name at run time.
     */
    private static android.view.View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static void click(Activity a, String name) {
        view(a, name).performClick();
    }

    private static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    private static String msg(Activity a) {
        return ((TextView) view(a, "ln_msg_txt")).getText().toString();
    }
}
