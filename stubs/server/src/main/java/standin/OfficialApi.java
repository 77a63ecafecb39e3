/*
 * One instance per server holds every account, token, code and guest mapping in memory, so all of
 * them are lost when the process stops; passwords are stored and compared exactly as sent, and
 * certification checks only the format of the name and number.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Stand-in for the maker's official account API (official oknet.NetMsgHandler, see /tmp/protocol-official.md): a plain stand-in.
 * Accounts, SMS codes and tokens live in memory; SMS codes are printed in the log; web orders stay unpaid.
 */
public final class OfficialApi {

    static final int BAD_PARAMS = 2000, NO_ACCOUNT = 2001, WRONG_PASSWORD = 2002, ACCOUNT_EXISTS = 2003,
            WRONG_CODE = 2004, BAD_TOKEN = 2005;

    static final class Account {
        String name, password, uid, mobile = "";
        boolean guest, cert;
        int type;
    }

    interface Handler {
        MockResponse answer(Fusion f) throws Exception;
    }

    private final StandInServer s;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> guests = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private final Random random = new Random();

    private OfficialApi(StandInServer s) {
        this.s = s;
    }

    public static void register(StandInServer s) {
        OfficialApi api = new OfficialApi(s);
        api.on("/api/user/init", api::init);
        api.on("/api/user/sendSms", api::sendSms);
        api.on("/api/user/accountReg", f -> api.register(f, f.param("account"), f.param("password"), "", 1));
        api.on("/api/user/emailReg", f -> api.register(f, f.param("email"), f.param("password"), "", 1));
        api.on("/api/user/mobileReg", f -> api.mobileReg(f));
        api.on("/api/user/forgotPwd", api::forgotPwd);
        api.on("/api/user/login", api::login);
        api.on("/api/user/smsLogin", api::smsLogin);
        api.on("/api/user/tokenLogin", f -> api.loginAnswer(f, api.byToken(f), false));
        api.on("/api/user/guestLogin", api::guestLogin);
        api.on("/api/user/bindMobile", api::bindMobile);
        api.on("/api/user/isBind", api::isBind);
        api.on("/api/user/certification", api::certification);
        api.on("/api/user/kfLink", f -> api.byToken(f) == null ? api.badToken(f)
                : f.ok(new JSONObject().put("url", s.setting("official.kf_url"))));
        api.on("/api/user/webOrder", api::webOrder);
    }

    /** Reads the request, refuses a bad body or sign, else answers through h. */
    private void on(String path, final Handler h) {
        s.route(path, (RecordedRequest req) -> {
            joinApp();
            Fusion f = Fusion.read(s, req);
            MockResponse bad = f.refusal();
            return bad != null ? bad : h.answer(f);
        });
    }

    /** The official app (ln_appid / ln_appkey) joins the apps whose signs Fusion checks (settings read once running). */
    private synchronized void joinApp() {
        String app = s.setting("official.app.id") + ":" + s.setting("official.app.key");
        if (!("," + s.setting("apps") + ",").contains("," + app + ",")) {
            s.set("apps", s.setting("apps").isEmpty() ? app : s.setting("apps") + "," + app);
        }
    }

    MockResponse init(Fusion f) throws Exception {
        s.keep("official_init", f.params());
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> e : s.settings("official.init").entrySet()) {
            String v = e.getValue();
            data.put(e.getKey(), v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v)
                    : e.getKey().equals("login_sec") ? (Object) Integer.valueOf(v) : v);
        }
        return f.ok(data);
    }

    /** Keeps a new 6-digit code for (mobile, type) and prints it. */
    MockResponse sendSms(Fusion f) throws Exception {
        String mobile = f.param("mobile"), type = f.param("type");
        if (mobile.isEmpty() || !type.matches("[1-4]")) return f.fail(BAD_PARAMS, "参数错误：手机号或短信类型");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + type, code);
        s.keep("official_sms", new JSONObject().put("mobile", mobile).put("type", type).put("code", code));
        System.out.println("[standin] SMS code for " + mobile + " (type " + type + "): " + code);
        return f.ok(null);
    }

    /** True when code is the last one sent for (mobile, type); a used code is gone. */
    private boolean takeCode(String mobile, String type, String code) {
        return !code.isEmpty() && codes.remove(mobile + "|" + type, code);
    }

    private Account create(String name, String password, String mobile, int type) throws Exception {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.mobile = mobile;
        a.type = type;
        a.uid = String.valueOf(ids.incrementAndGet());
        accounts.put(name, a);
        s.keep("official_account", new JSONObject().put("account", name).put("uid", a.uid).put("mobile", mobile));
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (!mobile.isEmpty() && mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    private Account byToken(Fusion f) throws Exception {
        String name = tokens.get(f.param("login_token"));
        return name == null ? null : accounts.get(name);
    }

    private MockResponse badToken(Fusion f) throws Exception {
        return f.fail(BAD_TOKEN, "登录已失效，请重新登录");
    }

    MockResponse register(Fusion f, String name, String password, String mobile, int type) throws Exception {
        if (name.isEmpty() || password.length() < 6 || password.length() > 32) {
            return f.fail(BAD_PARAMS, "参数错误：账号不能为空，密码6-32位");
        }
        if (accounts.containsKey(name)) return f.fail(ACCOUNT_EXISTS, "账号已存在");
        create(name, password, mobile, type);
        return f.ok(null);
    }

    MockResponse mobileReg(Fusion f) throws Exception {
        String mobile = f.param("mobile");
        if (byMobile(mobile) != null) return f.fail(ACCOUNT_EXISTS, "该手机号已注册");
        if (!takeCode(mobile, "2", f.param("code"))) return f.fail(WRONG_CODE, "验证码错误");
        return register(f, mobile, f.param("password"), mobile, 2);
    }

    MockResponse forgotPwd(Fusion f) throws Exception {
        String mobile = f.param("mobile"), password = f.param("password");
        Account a = byMobile(mobile);
        if (a == null) return f.fail(NO_ACCOUNT, "该手机号未绑定账号");
        if (!takeCode(mobile, "3", f.param("code"))) return f.fail(WRONG_CODE, "验证码错误");
        if (password.length() < 6 || password.length() > 32) return f.fail(BAD_PARAMS, "参数错误：密码6-32位");
        a.password = password;
        return f.ok(null);
    }

    MockResponse login(Fusion f) throws Exception {
        Account a = accounts.get(f.param("account"));
        if (a == null) return f.fail(NO_ACCOUNT, "账号不存在");
        if (!a.password.equals(f.param("password"))) return f.fail(WRONG_PASSWORD, "密码错误");
        return loginAnswer(f, a, false);
    }

    /** An unknown phone gets an account named after it. */
    MockResponse smsLogin(Fusion f) throws Exception {
        String mobile = f.param("mobile");
        if (!takeCode(mobile, "1", f.param("code"))) return f.fail(WRONG_CODE, "验证码错误");
        Account a = byMobile(mobile);
        boolean created = a == null;
        if (created) a = create(mobile, UUID.randomUUID().toString().substring(0, 8), mobile, 2);
        return loginAnswer(f, a, created);
    }

    /** One guest account per device. */
    MockResponse guestLogin(Fusion f) throws Exception {
        String device = f.param("device_id");
        if (device.isEmpty()) return f.fail(BAD_PARAMS, "参数错误：缺少设备标识");
        String name = guests.get(device);
        boolean created = name == null;
        if (created) {
            Account a = create("guest" + (ids.get() + 1), UUID.randomUUID().toString().substring(0, 8), "", 3);
            a.guest = true;
            guests.put(device, a.name);
            name = a.name;
        }
        return loginAnswer(f, accounts.get(name), created);
    }

    /** LOGIN data; a token login keeps its token, other logins get a new one. */
    MockResponse loginAnswer(Fusion f, Account a, boolean created) throws Exception {
        if (a == null) return badToken(f);
        String token = f.param("login_token");
        if (!a.name.equals(tokens.get(token))) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a.name);
        }
        boolean force = "1".equals(s.setting("official.force_cert"));
        s.keep("official_login", new JSONObject().put("account", a.name).put("uid", a.uid).put("path", StandInServer.pathOf(f.req)));
        return f.ok(new JSONObject().put("account", a.name).put("token", token).put("uid", a.uid)
                .put("passwd", Base64.getEncoder().encodeToString(a.password.getBytes(StandardCharsets.UTF_8)))
                .put("is_bind", a.mobile.isEmpty() ? "0" : "1").put("is_guest", a.guest ? "1" : "0")
                .put("account_type", String.valueOf(a.type)).put("is_reg", created ? "1" : "0")
                .put("is_force_cert", force ? "1" : "0").put("force_cert_status", a.cert ? "1" : "0"));
    }

    MockResponse bindMobile(Fusion f) throws Exception {
        Account a = byToken(f);
        if (a == null) return badToken(f);
        String mobile = f.param("mobile");
        Account other = byMobile(mobile);
        if (other != null && other != a) return f.fail(ACCOUNT_EXISTS, "该手机号已绑定其他账号");
        if (!takeCode(mobile, "4", f.param("code"))) return f.fail(WRONG_CODE, "验证码错误");
        a.mobile = mobile;
        return f.ok(null);
    }

    MockResponse isBind(Fusion f) throws Exception {
        Account a = accounts.get(f.param("account"));
        if (a == null) return f.fail(NO_ACCOUNT, "账号不存在");
        return f.ok(new JSONObject().put("is_bind", a.mobile.isEmpty() ? "0" : "1").put("mobile", a.mobile));
    }

    /** Real-name check: a name and an 18-character certificate number. */
    MockResponse certification(Fusion f) throws Exception {
        Account a = byToken(f);
        if (a == null) return badToken(f);
        if (f.param("real_name").trim().isEmpty() || !f.param("cert_no").matches("[0-9]{17}[0-9Xx]")) {
            return f.fail(BAD_PARAMS, "实名信息有误：请填写姓名与18位身份证号");
        }
        a.cert = true;
        s.keep("official_cert", new JSONObject().put("account", a.name).put("real_name", f.param("real_name")));
        return f.ok(new JSONObject().put("force_cert_status", "1"));
    }

    /** A new unpaid order; its pay page is the static official_pay.html, which says unpaid. */
    MockResponse webOrder(Fusion f) throws Exception {
        Account a = byToken(f);
        if (a == null) return badToken(f);
        if (!f.param("amount").matches("[1-9][0-9]*")) return f.fail(BAD_PARAMS, "参数错误：金额");
        String orderId = "WO" + (System.currentTimeMillis() / 1000) + ids.incrementAndGet();
        s.keep("official_order", f.params().put("order_id", orderId).put("account", a.name).put("status", "unpaid"));
        String url = s.baseUrl() + "/static/official_pay.html?order_id=" + orderId + "&amount=" + f.param("amount");
        return f.ok(new JSONObject().put("order_id", orderId).put("url", url).put("hackjs", ""));
    }
}
