package standin;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.util.MCrypt;

import java.net.URLEncoder;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;

/** A request made as BaseRequest makes it, read back as OkHttpUtil reads the answer. */
public class StandInServerTest {

    private static JSONObject post(StandInServer s, String path, String appId, String key) throws Exception {
        TreeMap<String, String> m = new TreeMap<>();
        m.put("appid", appId);
        m.put("time", "1700000000");
        m.put("role_name", "勇者 a+b/c");
        StringBuilder sign = new StringBuilder();
        JSONObject j = new JSONObject();
        for (String k : m.keySet()) {
            String v = URLEncoder.encode(m.get(k), "UTF-8");
            j.put(k, v);
            sign.append(sign.length() > 0 ? "&" : "").append(k).append('=').append(v);
        }
        j.put("sign", Fusion.md5(sign + "&" + key));
        String body = "mode=1&data=" + MCrypt.encrypt(j.toString());
        String text = new OkHttpClient().newCall(new Request.Builder().url(s.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body)).build())
                .execute().body().string();
        JSONObject env = new JSONObject(text);
        assertEquals(env.getString("sig"), Fusion.md5("data=" + env.getString("data") + "&mode=" + env.getString("mode") + "&" + key));
        return new JSONObject(MCrypt.decrypt(env.getString("data")));
    }

    @Test
    public void answersSignedRequestsAndRefusesAnotherAppsKey() throws Exception {
        StandInServer s = StandInServer.start(0);
        try {
            JSONObject init = post(s, "/api/sdk/init", "10001", "standin-app-key");
            assertEquals(0, init.getInt("ret"));
            assertEquals("300", init.getJSONObject("data").getString("alive"));
            JSONObject role = post(s, "/api/sdk/role", "10001", "standin-app-key");
            assertEquals(0, role.getInt("ret"));
            assertEquals("勇者 a+b/c", s.kept("role").get(0).getString("role_name"));
            JSONObject refused = post(s, "/api/sdk/init", "10001", "standin-other-key");
            assertEquals(1001, refused.getInt("ret"));
            assertEquals(1, s.count("init"));
        } finally {
            s.close();
        }
    }
}
