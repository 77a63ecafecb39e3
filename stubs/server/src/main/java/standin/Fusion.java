package standin;

import com.valrovan.sdk.util.MCrypt;
import com.valrovan.sdk.util.Md5Util;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Stand-in server part: one request in the fusion protocol (body "mode=M&amp;data=D", D = JSON of URL-encoded values plus "sign",
 * MCrypt-encrypted when M=1), and the answers in the envelope the client checks.
 */
public final class Fusion {

    public final StandInServer server;
    public final RecordedRequest req;
    /** 1 when the request was encrypted (the answer is then encrypted too). */
    public final int mode;
    /** The request's JSON as sent (values still URL-encoded, "sign" included). */
    public final JSONObject json;
    /** The app the request names (settings fusion.appid_fields), or the default app. */
    public final String appId;
    /** True when the sign was made with the app's key. */
    public final boolean signOk;
    /** The key answers are signed with: the app's key, or the key the request was really signed with when known. */
    public final String answerKey;

    /** Why the body could not be read (then the request is refused), else null. */
    public final String broken;

    private Fusion(StandInServer server, RecordedRequest req, int mode, JSONObject json, String broken) throws Exception {
        this.broken = broken;
        this.server = server;
        this.req = req;
        this.mode = mode;
        this.json = json;
        String id = "";
        for (String f : server.setting("fusion.appid_fields", "app_id,appid").split(",")) {
            if (json.has(f.trim())) {
                id = param(f.trim());
                break;
            }
        }
        this.appId = id.isEmpty() ? server.setting("app.id") : id;
        String appKey = keyOf(server, appId);
        String sign = json.optString("sign", "");
        boolean ok = appKey != null && sign.equals(sign(json, appKey));
        String used = appKey;
        if (!ok) {
            for (String k : knownKeys(server)) {
                if (sign.equals(sign(json, k))) used = k;
            }
        }
        this.signOk = ok;
        this.answerKey = used == null ? server.setting("app.key") : used;
        StandInServer.note("mode=" + mode + " " + params() + (broken != null ? " (" + broken + ")"
                : ok ? "" : " (sign does not match the key of app " + appId + ")"));
    }

    /** Reads the request: splits the raw body at the first "&amp;data=" (no form decoding), decrypts mode 1. */
    public static Fusion read(StandInServer server, RecordedRequest req) throws Exception {
        String body = StandInServer.body(req);
        int i = body.indexOf("&data=");
        int mode = body.startsWith("mode=1&") ? 1 : 0;
        try {
            if (i < 0) throw new IllegalArgumentException("no &data= in the body");
            String data = body.substring(i + "&data=".length());
            if (mode == 1) data = MCrypt.decrypt(data);
            int end = data.lastIndexOf('}');
            return new Fusion(server, req, mode, new JSONObject(end < 0 ? data : data.substring(0, end + 1)), null);
        } catch (Exception e) {
            return new Fusion(server, req, mode, new JSONObject(), String.valueOf(e));
        }
    }

    /** The sign BaseRequest computes: md5("k1=v1&amp;k2=v2…" + "&amp;" + secret) over the sorted, URL-encoded values. */
    public static String sign(JSONObject json, String secret) throws Exception {
        TreeMap<String, String> m = new TreeMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("sign")) m.put(k, json.getString(k));
        }
        StringBuilder sb = new StringBuilder();
        for (String k : m.keySet()) sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(m.get(k));
        return md5(sb + "&" + secret);
    }

    static String md5(String s) throws Exception {
        return Md5Util.getMd5(s);
    }

    /** The key of an app: setting app.key for app.id, else "apps" (id:key,…); null when unknown. */
    public static String keyOf(StandInServer server, String appId) {
        if (appId.equals(server.setting("app.id"))) return server.setting("app.key");
        for (String pair : server.setting("apps").split(",")) {
            int c = pair.indexOf(':');
            if (c > 0 && pair.substring(0, c).trim().equals(appId)) return pair.substring(c + 1).trim();
        }
        return null;
    }

    static Set<String> knownKeys(StandInServer server) {
        Set<String> keys = new LinkedHashSet<>();
        keys.add(server.setting("app.key"));
        for (String pair : server.setting("apps").split(",")) {
            int c = pair.indexOf(':');
            if (c > 0) keys.add(pair.substring(c + 1).trim());
        }
        return keys;
    }

    /** A field's value, URL-decoded; "" when absent. */
    public String param(String name) throws Exception {
        return URLDecoder.decode(json.optString(name, ""), "UTF-8");
    }

    /** All fields URL-decoded, without the sign (what the server keeps). */
    public JSONObject params() throws Exception {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("sign")) o.put(k, param(k));
        }
        return o;
    }

    /** The refusal when the sign is wrong, or null when the request may go on. */
    public MockResponse refusal() throws Exception {
        if (broken != null) return fail(1000, "bad request: " + broken);
        if (signOk) return null;
        return fail(Integer.parseInt(server.setting("fusion.sign_error_ret", "1001")), server.setting("fusion.sign_error_msg", "sign error"));
    }

    /** {"ret":0,"msg":…,"data":data} in the envelope. */
    public MockResponse ok(Object data) throws Exception {
        JSONObject p = new JSONObject().put("ret", 0).put("msg", server.setting("fusion.ok_msg", "success"));
        if (data != null) p.put("data", data);
        return envelope(p);
    }

    /** {"ret":ret,"msg":msg} in the envelope. */
    public MockResponse fail(int ret, String msg) throws Exception {
        return envelope(new JSONObject().put("ret", ret).put("msg", msg));
    }

    /** {"data":D,"mode":M,"sig":md5("data=D&amp;mode=M&amp;"+key)}; D is the payload, MCrypt-encrypted when the request was. */
    public MockResponse envelope(JSONObject payload) throws Exception {
        String data = mode == 1 ? MCrypt.encrypt(payload.toString()) : payload.toString();
        String sig = md5("data=" + data + "&mode=" + mode + "&" + answerKey);
        return StandInServer.json(200, new JSONObject().put("data", data).put("mode", mode).put("sig", sig));
    }

    /** The payload itself as the body, no envelope (the ADV and PC paths). */
    public MockResponse plain(JSONObject payload) {
        return StandInServer.json(200, payload);
    }
}
