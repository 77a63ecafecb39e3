/*
 * The configured messages are sent once, when the socket opens; received frames are only stored
 * and printed, and no frame is ever sent back in reply.
 */
package standin;

import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

/**
 * Stand-in for the maker's notifications push channel: websocket {@value #PATH}?appId=&uid=&token= (OkHttp answers the client's pings).
 * Frames are {"type","content":{…}}. On open it pushes the types named in push.messages with their
 * push.content.&lt;type&gt;; it keeps what the client sends: "user_info" as push_role, anything else as push_report.
 */
public final class PushChannel {

    public static final String PATH = "/ws/push";

    public static void register(final StandInServer s) {
        s.route(PATH, req -> {
            final Map<String, String> who = StandInServer.form(req);
            StandInServer.note("push connect " + who);
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    s.keep("push_connect", new JSONObject(who));
                    for (String type : s.setting("push.messages").split(",")) {
                        type = type.trim();
                        if (type.isEmpty()) continue;
                        try {
                            JSONObject msg = new JSONObject().put("type", type)
                                    .put("content", new JSONObject(s.setting("push.content." + type, "{}")));
                            System.out.println("[standin] push -> " + who.get("uid") + ": " + msg);
                            ws.send(msg.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onMessage(WebSocket ws, String text) {
                    System.out.println("[standin] push <- " + who.get("uid") + ": " + text);
                    try {
                        JSONObject msg = new JSONObject(text);
                        JSONObject content = msg.optJSONObject("content");
                        if (content == null) content = new JSONObject();
                        content.put("type", msg.optString("type")).put("uid", who.get("uid"));
                        s.keep("user_info".equals(msg.optString("type")) ? "push_role" : "push_report", content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClosing(WebSocket ws, int code, String reason) {
                    ws.close(1000, null);
                }
            });
        });
    }
}
