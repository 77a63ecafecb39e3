package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK maker's servers: one HTTP/websocket server on 127.0.0.1 (over OkHttp's MockWebServer).
 * Routes are registered by path; the route classes named in {@link #ROUTE_CLASSES} register theirs through a
 * static {@code register(StandInServer)} method. Settings: standin.properties, overridden by -Dstandin.&lt;key&gt;.
 */
public final class StandInServer {

    /** Anything that answers one path. */
    public interface Route {
        MockResponse answer(RecordedRequest req) throws Exception;
    }

    static final String[] ROUTE_CLASSES = {"standin.FusionApi", "standin.ServicesApi", "standin.OfficialApi", "standin.PushChannel"};

    /** MockWebServer's own per-request log (kept referenced so the level stays). */
    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Properties settings = new Properties();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<JSONObject>> kept = new LinkedHashMap<>();

    private StandInServer() throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin.properties")) {
            if (in != null) settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.")) {
                settings.setProperty(name.substring("standin.".length()), System.getProperty(name));
            }
        }
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static StandInServer start(int port) throws Exception {
        final StandInServer s = new StandInServer();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest req) {
                return s.dispatch(req);
            }
        });
        QUIET.setLevel(java.util.logging.Level.WARNING);
        // started first: MockWebServer.getPort() (baseUrl) would start it on its own
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.route("/standin/log", req -> json(200, s.report()));
        for (String name : ROUTE_CLASSES) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            c.getMethod("register", StandInServer.class).invoke(null, s);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("--root-domain")) {
            System.out.println(rootDomain(args[1]));
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(System.getProperty("standin.port", "18080"));
        StandInServer s = start(port);
        System.out.println("[standin] listening on " + s.baseUrl());
        System.out.println("[standin] root_domain=" + s.rootDomain());
        Thread.currentThread().join();
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void close() {
        try {
            server.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Registers a route: an exact path (query ignored); a segment "*" matches any one segment. */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        String[] seg = path.split("/", -1);
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] p = e.getKey().split("/", -1);
            if (p.length != seg.length || !e.getKey().contains("*")) continue;
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) ok = p[i].equals("*") || p[i].equals(seg[i]);
            if (ok) return e.getValue();
        }
        return null;
    }

    private MockResponse dispatch(RecordedRequest req) {
        String path = pathOf(req);
        MockResponse resp;
        try {
            Route r = find(path);
            if (r != null) {
                resp = r.answer(req);
            } else if ("GET".equals(req.getMethod()) && path.startsWith("/static/") && resource(path.substring(1)) != null) {
                resp = file(path.substring(1));
            } else {
                resp = json(404, new JSONObject().put("ret", 404).put("msg", "no such path: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        String line = req.getMethod() + " " + req.getPath() + " <- " + caller() + " -> " + resp.getStatus();
        calls.add(line);
        String note = NOTE.get();
        NOTE.remove();
        System.out.println("[standin] " + line + (note != null ? "  read: " + shorten(note)
                : req.getBodySize() > 0 ? "  body: " + shorten(body(req)) : ""));
        return resp;
    }

    private static final ThreadLocal<String> NOTE = new ThreadLocal<>();

    /** What a route read from the current request (e.g. the decrypted fields); printed instead of the raw body. */
    public static void note(String text) {
        NOTE.set(text);
    }

    private static String shorten(String s) {
        return s.length() > 600 ? s.substring(0, 600) + "…" : s;
    }

    // ---------- settings ----------

    /** A setting, with "{base}" replaced by this server's base URL; "" when absent. */
    public String setting(String key) {
        return setting(key, "");
    }

    public String setting(String key, String def) {
        String v = settings.getProperty(key);
        return v == null ? def : v.replace("{base}", baseUrl());
    }

    /** Changes a setting while running (tests). */
    public void set(String key, String value) {
        if (value == null) settings.remove(key);
        else settings.setProperty(key, value);
    }

    /** All settings under "prefix." (prefix dropped), in name order. */
    public Map<String, String> settings(String prefix) {
        Map<String, String> m = new java.util.TreeMap<>();
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith(prefix + ".")) m.put(name.substring(prefix.length() + 1), setting(name));
        }
        return m;
    }

    // ---------- what it received and kept ----------

    /** Every call, one line each ("METHOD path <- caller -> status"). */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Keeps one received item under a kind (e.g. "role", "online", "cls"). */
    public void keep(String kind, JSONObject item) {
        synchronized (kept) {
            List<JSONObject> l = kept.get(kind);
            if (l == null) kept.put(kind, l = new ArrayList<>());
            l.add(item);
        }
    }

    public List<JSONObject> kept(String kind) {
        synchronized (kept) {
            List<JSONObject> l = kept.get(kind);
            return l == null ? new ArrayList<JSONObject>() : new ArrayList<>(l);
        }
    }

    public int count(String kind) {
        return kept(kind).size();
    }

    private JSONObject report() throws Exception {
        JSONObject counts = new JSONObject(), items = new JSONObject();
        synchronized (kept) {
            for (Map.Entry<String, List<JSONObject>> e : kept.entrySet()) {
                counts.put(e.getKey(), e.getValue().size());
                items.put(e.getKey(), new JSONArray(e.getValue()));
            }
        }
        return new JSONObject().put("counts", counts).put("kept", items).put("calls", new JSONArray(calls()));
    }

    // ---------- request helpers ----------

    /** The path without the query. */
    public static String pathOf(RecordedRequest req) {
        String p = req.getPath();
        int q = p.indexOf('?');
        return q < 0 ? p : p.substring(0, q);
    }

    /** The raw body as text (can be read any number of times). */
    public static String body(RecordedRequest req) {
        return req.getBody().clone().readUtf8();
    }

    /** Query parameters plus, for a form body, its fields (form-decoded). */
    public static Map<String, String> form(RecordedRequest req) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        String q = req.getRequestUrl() == null ? null : req.getRequestUrl().encodedQuery();
        if (q != null) parseForm(q, m);
        String type = req.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body(req), m);
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) throws Exception {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static final Pattern PEER = Pattern.compile("/([0-9a-fA-F.:]+):\\d+");

    /** The caller's address (MockWebServer names the connection's thread after its peer). */
    public static String caller() {
        Matcher m = PEER.matcher(Thread.currentThread().getName());
        return m.find() ? m.group(1) : "127.0.0.1";
    }

    // ---------- answers ----------

    public static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** A file from the resources (e.g. "static/pay.html"); null when absent. */
    private static byte[] resource(String name) throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("/" + name)) {
            if (in == null) return null;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    /** Serves a resource file as it is, typed by its extension. */
    public static MockResponse file(String name) throws Exception {
        byte[] data = resource(name);
        if (data == null) return json(404, new JSONObject().put("ret", 404).put("msg", "no such file: " + name));
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".json") ? "application/json; charset=utf-8" : name.endsWith(".js") ? "application/javascript"
                : "application/octet-stream";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }

    // ---------- root_domain ----------

    /** The domain map DomainManager reads: every key of setting domain.keys → base, domain.host_keys → bare host. */
    public JSONObject domainMap() throws Exception {
        return domainMap(baseUrl(), setting("domain.keys"), setting("domain.host_keys"));
    }

    static JSONObject domainMap(String base, String keys, String hostKeys) throws Exception {
        JSONObject m = new JSONObject();
        for (String k : keys.split(",")) if (!k.trim().isEmpty()) m.put(k.trim(), base);
        String host = base.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
        for (String k : hostKeys.split(",")) if (!k.trim().isEmpty()) m.put(k.trim(), host);
        return m;
    }

    /** The root_domain value for this server: Base64(Base64(JSON map)), as DomainCodec reads it. */
    public String rootDomain() throws Exception {
        return encodeRootDomain(domainMap());
    }

    /** The root_domain value for a given base URL, with the default keys of standin.properties. */
    public static String rootDomain(String baseUrl) throws Exception {
        Properties p = new StandInServer().settings;
        return encodeRootDomain(domainMap(baseUrl, p.getProperty("domain.keys", ""), p.getProperty("domain.host_keys", "")));
    }

    static String encodeRootDomain(JSONObject map) {
        Base64.Encoder b = Base64.getEncoder();
        String once = b.encodeToString(map.toString().getBytes(StandardCharsets.UTF_8));
        return b.encodeToString(once.getBytes(StandardCharsets.UTF_8));
    }
}
