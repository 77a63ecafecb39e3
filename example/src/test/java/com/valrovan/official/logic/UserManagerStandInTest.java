/*
 * Calls the official InitialManager, UserManager and PayManager directly, without screens, against
 * a StandInServer. ValroVanContext is filled by hand with the application, app id, secret and
 * host, and Constant.Message is set up before any manager runs. Then init, registration, password
 * login with its two error codes, SMS login, token auto login, a web order and a login answer with
 * an empty account type run in sequence. Each answer is gathered by a Result and awaited by
 * pumping the main looper. stop nulls the UserManager and UserDaoPrefImpl singletons by reflection
 * so later tests start with no saved users.
 */
package com.valrovan.official.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.UserBean;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Fusion;
import standin.StandInServer;

/** The official account services against the stand-in server (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class UserManagerStandInTest {

    private StandInServer server;

    /** Collects one async answer. */
    static class Result<T> implements IResponse<T> {
        /**
         * Set by onComplete; error is set by onError, and done tells that either arrived.
         */
        T value;
        ValroVanException error;
        boolean done;

        public void onStart() {
        }

        public void onComplete(T t) {
            value = t;
            done = true;
        }

        public void onError(ValroVanException e) {
            error = e;
            done = true;
        }

        /**
         * Pumps the main looper up to 1000 times, 10 ms apart, failing with "no answer" if neither
         * callback came; it returns this so calls can chain.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @After
    public void stop() throws Exception {
        if (server != null) server.close();
        // The saved users live in singletons; later tests start from none.
        for (Class<?> c : new Class<?>[]{UserManager.class, com.valrovan.official.dao.UserDaoPrefImpl.class}) {
            // Each class keeps its instance in a private static sInstance field, cleared here so
            // the next getInstance starts without the saved users.
            java.lang.reflect.Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void registerLoginSmsTokenAndWebOrder() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Points every official host at the server before any manager sends a request.
        for (List<HostList.Host> hosts : HostList.HOSTS.values()) {
            for (HostList.Host host : hosts) host.url = server.baseUrl();
        }
        AppInfo info = new AppInfo();
        info.setAppId(server.setting("official.app.id"));
        info.setAppSeceret(server.setting("official.app.key"));
        ValroVanContext.context = app;
        ValroVanContext.appInfo = info;
        ValroVanContext.host = info.getHost();
        Constant.Message.init();

        Result<InitializeResponse> init = new Result<>();
        InitialManager.getInstance(app).init(null, init);
        // The error's text becomes the assertion message, so a failed init shows why.
        assertNotNull(String.valueOf(init.await().error), init.value);
        assertTrue(ValroVanContext.isInitSucc() && ValroVanContext.initResultBean.is_login);

        UserManager users = UserManager.getInstance(app);
        // The nanoTime suffix keeps names apart between runs, e.g. 9876543210 gives "h5user43210".
        String account = "h5user" + System.nanoTime() % 100000;
        Result<BaseResponse> reg = new Result<>();
        users.doAccountReg(app, account, "secret123", reg);
        assertNotNull(String.valueOf(reg.await().error), reg.value);

        Result<UserBean> login = login(users, account, "secret123");
        assertEquals(account, login.value.getAccount());
        UserBean saved = users.findUser(account);
        // The saved user carries the uid the server recorded for this login, a non-empty token and
        // the password used for it.
        assertEquals(server.kept("official_login").get(0).getString("uid"), saved.getUnion_uid());
        assertTrue(saved.getLogin_token().length() > 0);
        assertEquals("secret123", saved.getPassword());

        // The server answers a wrong password with 2002 and an unknown account with 2001, and the
        // message reaches the ValroVanException.
        assertEquals(2002, login(users, account, "wrong-pass").error.getErrorCode());
        Result<UserBean> unknown = login(users, "nobody" + account, "secret123");
        assertEquals(2001, unknown.error.getErrorCode());
        assertEquals("账号不存在", unknown.error.getMessage());

        String phone = "13800001234";
        Result<BaseResponse> sms = new Result<>();
        users.sendSmsCodeForLogin(app, phone, sms);
        assertNotNull(sms.await().value);
        UserBean smsUser = new UserBean();
        smsUser.setAccount(phone);
        // The code is read back from the SMS request the server kept, since no answer returns it.
        smsUser.setSms_code(server.kept("official_sms").get(0).getString("code"));
        Result<UserBean> smsLogin = new Result<>();
        users.doSmsLogin(app, smsUser, smsLogin);
        assertEquals(phone, smsLogin.await().value.getAccount());

        // The SMS login was the most recent, so its user is the last login user; auto login with
        // its token returns the same token and makes it ValroVanContext.currentUser.
        UserBean last = users.getLastLoginUser(app);
        assertEquals(phone, last.getAccount());
        Result<UserBean> tokenLogin = new Result<>();
        users.doAutoLogin(app, last, tokenLogin);
        assertEquals(last.getLogin_token(), tokenLogin.await().value.getLogin_token());
        assertEquals(phone, ValroVanContext.currentUser.getAccount());

        Result<WebOrderResponse> order = new Result<>();
        PayManager.getInstance().doWebOrderRequest(app, "cp-1", "gem", 600, "s1", "r1", "role", "10", "ext", order);
        String url = order.await().value.data.getUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/static/official_pay.html?order_id="));
        // The order's URL points at the server's pay page, and the order is kept there unpaid.
        assertEquals("unpaid", server.kept("official_order").get(0).getString("status"));

        // a login answer with an empty account type still logs the user in
        server.route("/api/user/login", req -> Fusion.read(server, req).ok(new JSONObject().put("account", account)
                .put("token", "tk-3").put("uid", "3").put("passwd", "").put("is_bind", "0").put("is_guest", "0")
                .put("account_type", "").put("is_reg", "0").put("is_force_cert", "0").put("force_cert_status", "0")));
        // With the empty account_type the route returns, the logged-in UserBean ends up with
        // account type 0.
        assertEquals(0, login(users, account, "secret123").value.getAccount_type());
    }

    private static Result<UserBean> login(UserManager users, String account, String password) throws Exception {
        UserBean user = new UserBean();
        user.setAccount(account);
        user.setPassword(password);
        Result<UserBean> r = new Result<>();
        users.doLogin(RuntimeEnvironment.getApplication(), user, r);
        return r.await();
    }
}
