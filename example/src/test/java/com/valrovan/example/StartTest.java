package com.valrovan.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start's step engine over a short flow of the example game against the stand-in (issue 9). NATIVE graphics as in
 * the start; it also keeps it out of the sandbox of the LEGACY-graphics tests and the SDK state they leave behind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void initRegisterRoleUnpaidChargeLogout() throws Exception {
        StandInServer server = StandInServer.start(18080);
        try {
            StartEngine engine = new StartEngine(server, null);
            engine.start();
            assertEquals("[onInit: onSuccess]", engine.run("tap:btn_init").toString());
            engine.run("tap:btn_login");
            engine.run("tap:注册");
            for (String step : StartEngine.split("type:ln_account_edt=starttest1;type:ln_password_edt=secret123;tap:ln_protocol_cb")) {
                engine.run(step);
            }
            List<String> login = engine.run("tap:ln_submit_btn");
            assertTrue(login.toString(), login.get(0).startsWith("onLoginSuccess: uid="));

            engine.run("tap:btn_role");
            assertEquals("3", server.kept("role").get(0).getString("type"));

            assertTrue(engine.run("tap:btn_pay").isEmpty());
            assertEquals("[onCharge: onFailure -102 支付未完成]", engine.run("back").toString());
            assertEquals("unpaid", server.kept("official_order").get(0).getString("status"));

            assertEquals("[onLogoutSuccess]", engine.run("tap:btn_logout").toString());
        } finally {
            server.close();
        }
    }
}
