/*
 * Calls AdvertPlatform.invokeMethod with getAdBindConfig three times and reads what the game's
 * compatCallback receives. The first call has no user id, the second an empty fusion app id, and
 * the third has both set, so it waits for the StandInServer's attribution answer. DomainManager's
 * singleton is cleared by reflection before and after the test so it is initialized against this
 * server. ln_channel is changed and restored around the first call to show which label errors
 * carry. The two error answers are read right after their calls; the server answer is awaited by
 * pumping the main looper.
 */
package com.valrovan.sdk.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.domain.DomainManager;
import com.valrovan.sdk.open.CallbackHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import standin.StandInServer;

/** getAdBindConfig through invokeMethod: the stand-in's attribution reaches the game; no uid or app id gives the error answer. */
@RunWith(RobolectricTestRunner.class)
public class AdvertPlatformTest {

    @Test
    public void getAdBindConfigAnswersTheGame() throws Exception {
        StandInServer server = StandInServer.start(0);
        Field instance = DomainManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls DomainManager's private static instance so init below runs against this server.
        instance.set(null, null);
        final List<JSONObject> answers = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        // Records only getAdBindConfig answers, but the label of every compat callback.
        CallbackHandler.setSdkListener(new CallbackHandler.SdkListener() {
            public void onLoginSuccess(String uid, String token) { }
            public void onLoginFailure(int code, String msg) { }
            public void onLogoutSuccess() { }
            public void compatCallback(String label, String cls, String method, JSONObject data) {
                if ("getAdBindConfig".equals(method)) answers.add(data);
                labels.add(label);
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DomainManager.getInstance().init(game, server.rootDomain(), "10001", "standin-app-key", "YOUR_DOMAIN_SECRET");
        // AdvertPlatform is set up only after DomainManager reports its init done within the 5000
        // limit.
        assertTrue(DomainManager.getInstance().awaitInit(5000));
        AdvertPlatform advert = new AdvertPlatform();
        advert.init(game, new Properties());

        // curUserId is static, so it is set per call here and nulled again at the end.
        FusionSdkContext.curUserId = null;
        String channel = ConfigWrapper.getInstance().get("ln_channel", "valrovan");
        ConfigWrapper.getInstance().put("ln_channel", "other");     // errors go out under the configured channel too
        advert.invokeMethod(game, "getAdBindConfig", null);
        // Restored right after the call and before the assertions, so a failing assertion leaves
        // the channel unchanged.
        ConfigWrapper.getInstance().put("ln_channel", channel);
        assertEquals("请先登录", answers.get(0).getString("error_msg"));
        assertEquals("other", labels.get(0));
        FusionSdkContext.curUserId = "100001";
        ConfigWrapper.getInstance().put("ln_fusion_appid", "");
        advert.invokeMethod(game, "getAdBindConfig", null);
        assertEquals("应用ID缺失", answers.get(1).getString("error_msg"));

        ConfigWrapper.getInstance().put("ln_fusion_appid", "10001");
        advert.invokeMethod(game, "getAdBindConfig", null);
        // Up to 100 rounds of 50 ms, about five seconds, until the third answer arrives.
        for (int i = 0; i < 100 && answers.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(server.setting("advert.answer.campaign_id"), answers.get(2).getString("campaign_id"));
        // The request the server kept carries the current user id as ln_uid.
        assertEquals("100001", server.kept("advert").get(0).getString("ln_uid"));
        FusionSdkContext.curUserId = null;
        // Clears the user and the DomainManager singleton again so later tests start without them.
        instance.set(null, null);
        server.close();
    }
}
