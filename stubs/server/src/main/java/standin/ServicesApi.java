/*
 * Each endpoint checks only its configured key or sign and then stores what arrived; none of them
 * forwards anything, and the answers carry fixed codes or setting values.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for the other services' servers: the monitor's log, the CLS upload, Sentry envelopes and the ad attribution. Each is kept. */
public final class ServicesApi {

    public static void register(final StandInServer s) {
        s.route("/api/SdkEventLog/log", req -> monitor(s, req));
        s.route("/structuredlog", req -> cls(s, req));
        s.route("/api/*/envelope/", req -> sentry(s, req));
        s.route("/api/sdk/GetBindConfig.php", req -> adBind(s, req));
    }

    /** Monitor: JSON body, sign = md5(sorted k=v…&key=SECRET) over the fields; answers {code,msg,data,ln_request_id}. */
    static MockResponse monitor(StandInServer s, RecordedRequest req) throws Exception {
        JSONObject body = new JSONObject(StandInServer.body(req));
        TreeMap<String, String> m = new TreeMap<>();
        Map<String, String> query = StandInServer.form(req);
        if (query.isEmpty()) {
            for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, body.getString(k));
            }
        } else {
            m.putAll(query);
        }
        m.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        String sign = Fusion.md5(sb + "&key=" + s.setting("monitor.secret")).toLowerCase();
        String requestId = String.valueOf(req.getHeader("Ln-Request-Id"));
        JSONObject answer = new JSONObject().put("ln_request_id", requestId);
        if (!sign.equals(body.optString("sign")) && !sign.equals(query.get("sign"))) {
            answer.put("code", 1001).put("msg", "sign error");
        } else {
            s.keep("monitor", body);
            answer.put("code", 0).put("msg", "ok").put("data", new JSONObject().put("id", s.count("monitor")));
        }
        StandInServer.note(body.toString());
        return StandInServer.json(200, answer).setHeader("Ln-Request-Id", requestId);
    }

    /** CLS: {"topic_id","app_name","app_version","tags","logs":[{"time","contents"}]}; each log is kept. */
    static MockResponse cls(StandInServer s, RecordedRequest req) throws Exception {
        JSONObject body = new JSONObject(StandInServer.body(req));
        String topic = s.setting("cls.topic_id");
        if (!topic.isEmpty() && !topic.equals(body.optString("topic_id"))) {
            return StandInServer.json(404, new JSONObject().put("errorcode", "TopicNotExist").put("errormessage", "topic not exist"));
        }
        JSONArray logs = body.optJSONArray("logs");
        for (int i = 0; logs != null && i < logs.length(); i++) {
            s.keep("cls", logs.getJSONObject(i).put("topic_id", body.optString("topic_id")));
        }
        StandInServer.note(body.toString());
        return new MockResponse().setResponseCode(200);
    }

    /** Sentry envelope (gzip or plain): a header line, then items (header line + payload of "length" bytes); each item is kept. */
    static MockResponse sentry(StandInServer s, RecordedRequest req) throws Exception {
        String auth = String.valueOf(req.getHeader("X-Sentry-Auth"));
        String key = s.setting("sentry.key");
        // Only the X-Sentry-Auth header is searched for the key, and an empty sentry.key lets
        // every request through, whereas Sentry itself also accepts the key from a sentry_key
        // query parameter and rejects an envelope without a valid key.
        if (!key.isEmpty() && !auth.contains("sentry_key=" + key)) {
            return StandInServer.json(401, new JSONObject().put("detail", "invalid sentry_key"));
        }
        byte[] b = req.getBody().clone().readByteArray();
        if ("gzip".equalsIgnoreCase(req.getHeader("Content-Encoding"))) {
            b = readAll(new GZIPInputStream(new ByteArrayInputStream(b)));
        }
        int[] pos = {0};
        JSONObject header = new JSONObject(line(b, pos));
        StringBuilder types = new StringBuilder();
        while (pos[0] < b.length) {
            String h = line(b, pos);
            if (h.trim().isEmpty()) continue;
            JSONObject itemHeader = new JSONObject(h);
            int len = itemHeader.optInt("length", -1);
            String payload;
            if (len >= 0) {
                payload = new String(b, pos[0], Math.min(len, b.length - pos[0]), StandardCharsets.UTF_8);
                pos[0] = Math.min(b.length, pos[0] + len + 1);
            } else {
                payload = line(b, pos);
            }
            Object p;
            try {
                p = new JSONObject(payload);
            } catch (Exception e) {
                p = payload.length() > 2000 ? payload.substring(0, 2000) : payload;
            }
            String type = itemHeader.optString("type");
            types.append(type).append(' ');
            s.keep("sentry", new JSONObject().put("project", StandInServer.pathOf(req).split("/")[2])
                    .put("event_id", header.optString("event_id")).put("type", type).put("payload", p));
        }
        StandInServer.note("envelope " + header.optString("event_id") + ": " + types);
        return StandInServer.json(200, new JSONObject().put("id", header.optString("event_id")));
    }

    private static String line(byte[] b, int[] pos) {
        int start = pos[0], end = start;
        while (end < b.length && b[end] != '\n') end++;
        pos[0] = end + 1;
        return new String(b, start, end - start, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Ad attribution: form fields, sign = md5(ln_uid + app + time + ln_request_id + advert.sign_key); answers advert.* settings. */
    static MockResponse adBind(StandInServer s, RecordedRequest req) throws Exception {
        Map<String, String> f = StandInServer.form(req);
        String sign = Fusion.md5(f.get("ln_uid") + f.get("app") + f.get("time") + f.get("ln_request_id") + s.setting("advert.sign_key"));
        StandInServer.note(new JSONObject(f).toString());
        if (!sign.equals(f.get("sign"))) {
            return StandInServer.json(200, new JSONObject().put("code", 1001).put("msg", "sign error"));
        }
        s.keep("advert", new JSONObject(f));
        JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok");
        for (Map.Entry<String, String> e : s.settings("advert.answer").entrySet()) answer.put(e.getKey(), e.getValue());
        return StandInServer.json(200, answer);
    }
}
