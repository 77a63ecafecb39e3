/*
 * Each SDK path goes through Fusion's body and sign check, stores the accepted fields by kind in
 * server memory and answers from settings rather than from live data; order ids are built from the
 * clock and a counter shared by the whole process, and nothing in this file ever marks an order as
 * paid.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for the maker's fusion servers: the fusion SDK's paths (NetMsgHandler), DomainManager's getApiAddress and the ipv6 lookup. */
public final class FusionApi {

    private static final AtomicLong ORDERS = new AtomicLong();

    public static void register(final StandInServer s) {
        s.route("/api/app/getApiAddress", req -> domains(s, req));
        s.route("/api/sdk/getIp", req -> ip(s, req));
        s.route("/api/sdk/activate", req -> kept(s, req, "activate"));
        s.route("/api/sdk/init", req -> init(s, req));
        s.route("/api/sdk/order", req -> order(s, req));
        s.route("/api/sdk/online", req -> kept(s, req, "online"));
        s.route("/api/sdk/reportBug", req -> kept(s, req, "bug"));
        s.route("/api/sdk/role", req -> kept(s, req, "role"));
        s.route("/api/sdk/checkRebate", req -> rebate(s, req));
        s.route("/api/sdk/redirectUrl", req -> redirect(s, req));
        s.route("/api/sdk/checkUpdate", req -> answer(s, req, "update", new JSONObject(s.settings("update"))));
        s.route("/api/sdk/checkCompat", req -> answer(s, req, "compat", new JSONObject(s.settings("compat"))));
        s.route("/api/sdk/rebateAct", req -> answer(s, req, "rebate_act", new JSONObject(s.settings("rebate.act"))));
        s.route("/api/sdk/receiveRebate", req -> answer(s, req, "rebate_receive", null));
        s.route("/api/sdk/picPopup", req -> answer(s, req, "pic_popup", popups(s)));
        s.route("/api/sdk/popupReport", req -> answer(s, req, "popup_report", null));
    }

    /** Checked, kept under kind, answered with data (null: ret/msg only). */
    static MockResponse answer(StandInServer s, RecordedRequest req, String kind, Object data) throws Exception {
        Fusion f = Fusion.read(s, req);
        MockResponse bad = f.refusal();
        if (bad != null) return bad;
        s.keep(kind, f.params());
        return f.ok(data);
    }

    /** popup.list = rule_id|image_url|jump_url|check_box_text|close_type|hide_check_box|can_jump;… */
    static JSONArray popups(StandInServer s) throws Exception {
        String[] names = {"rule_id", "image_url", "jump_url", "check_box_text", "close_type", "hide_check_box", "can_jump"};
        JSONArray list = new JSONArray();
        for (String item : s.setting("popup.list").split(";")) {
            String[] p = item.split("\\|", -1);
            if (p.length != names.length) continue;
            JSONObject o = new JSONObject().put("rule_id", Integer.parseInt(p[0].trim()));
            for (int i = 1; i < p.length; i++) o.put(names[i], p[i]);
            list.put(o);
        }
        return list;
    }

    /** Form fields appid, platform, time, sign = md5("appid=…&platform=…&time=…&" + domain.sign_key); mode 0 answer. */
    static MockResponse domains(StandInServer s, RecordedRequest req) throws Exception {
        Map<String, String> f = StandInServer.form(req);
        String expected = Fusion.md5("appid=" + f.get("appid") + "&platform=" + f.get("platform") + "&time=" + f.get("time")
                + "&" + s.setting("domain.sign_key"));
        JSONObject data;
        if (!expected.equals(f.get("sign"))) {
            data = new JSONObject().put("ret", 1001).put("msg", "sign error");
        } else if (Fusion.keyOf(s, String.valueOf(f.get("appid"))) == null) {
            data = new JSONObject().put("ret", 1002).put("msg", "unknown appid");
        } else {
            data = s.domainMap();
        }
        return StandInServer.json(200, new JSONObject().put("mode", 0).put("data", data.toString()));
    }

    /** ADV host: no envelope; answers the caller's address. */
    static MockResponse ip(StandInServer s, RecordedRequest req) throws Exception {
        Fusion f = Fusion.read(s, req);
        if (f.broken != null || !f.signOk) {
            return f.plain(new JSONObject().put("ret", f.broken != null ? 1000 : 1001)
                    .put("msg", f.broken != null ? "bad request: " + f.broken : s.setting("fusion.sign_error_msg")));
        }
        JSONObject data = new JSONObject().put("uuid", f.param("device_id")).put("ip", StandInServer.caller());
        return f.plain(new JSONObject().put("ret", 0).put("msg", "ok").put("data", data));
    }

    /** Checked, kept (and so counted) under kind, answered with ret/msg only. */
    static MockResponse kept(StandInServer s, RecordedRequest req, String kind) throws Exception {
        return answer(s, req, kind, null);
    }

    /** InitResponse.Data from the init.* settings; alive and role_level_interval are numbers; current_time from the clock. */
    static MockResponse init(StandInServer s, RecordedRequest req) throws Exception {
        Fusion f = Fusion.read(s, req);
        MockResponse bad = f.refusal();
        if (bad != null) return bad;
        s.keep("init", f.params());
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> e : s.settings("init").entrySet()) {
            boolean number = e.getKey().equals("alive") || e.getKey().equals("role_level_interval");
            data.put(e.getKey(), number ? (Object) Long.parseLong(e.getValue()) : e.getValue());
        }
        if (data.optString("access_token").isEmpty()) data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
        return f.ok(data);
    }

    /** A new order_id; the order is kept unpaid; check_pay from the settings; amount and cp_order_id echoed. */
    static MockResponse order(StandInServer s, RecordedRequest req) throws Exception {
        Fusion f = Fusion.read(s, req);
        MockResponse bad = f.refusal();
        if (bad != null) return bad;
        String orderId = "SO" + (System.currentTimeMillis() / 1000) + String.format("%04d", ORDERS.incrementAndGet());
        JSONObject data = new JSONObject().put("order_id", orderId).put("check_pay", s.setting("order.check_pay", "0"))
                .put("amount", f.param("amount")).put("cp_order_id", f.param("cp_order_id"));
        JSONObject order = f.params().put("order_id", orderId).put("status", "unpaid");
        s.keep("order", order);
        return f.ok(data);
    }

    /** {code, is_finish, type (as asked), content:[{id,desc,tk}]} from rebate.* settings (rebate.content = id|desc|tk;…). */
    static MockResponse rebate(StandInServer s, RecordedRequest req) throws Exception {
        Fusion f = Fusion.read(s, req);
        MockResponse bad = f.refusal();
        if (bad != null) return bad;
        s.keep("rebate", f.params());
        JSONArray content = new JSONArray();
        for (String item : s.setting("rebate.content").split(";")) {
            String[] p = item.split("\\|", -1);
            if (p.length == 3) content.put(new JSONObject().put("id", p[0]).put("desc", p[1]).put("tk", p[2]));
        }
        return f.ok(new JSONObject().put("code", s.setting("rebate.code", "0")).put("is_finish", s.setting("rebate.is_finish", "0"))
                .put("type", f.param("type")).put("content", content));
    }

    /** "lnSdkUrl://X" → setting redirect.X (else redirect.default); an http(s) url comes back as it is. */
    static MockResponse redirect(StandInServer s, RecordedRequest req) throws Exception {
        Fusion f = Fusion.read(s, req);
        MockResponse bad = f.refusal();
        if (bad != null) return bad;
        String url = f.param("url");
        String target = url.startsWith("http://") || url.startsWith("https://") ? url
                : s.setting("redirect." + url.replaceFirst("^[A-Za-z]+://", ""), s.setting("redirect.default"));
        s.keep("redirect", f.params().put("answer", target));
        return f.ok(new JSONObject().put("url", target));
    }
}
