/*
 * Envelope for WebSocket messages in either direction: a type string that names the payload kind,
 * plus the content as a raw JSON object.
 */
package com.valrovan.sdk.notifications.websocket.response;

import com.google.gson.ln.JsonObject;

/**
 * 长连接消息信封（双向）：{"type":"…","content":{…}}
 * content 按 type 再解析成对应的内容类。
 */
public class PushMessage {

    private String type;
    private JsonObject content;

    public PushMessage() {
    }

    /**
     * Builds an outgoing message. Neither argument is checked, so null type or content is stored
     * as given.
     */
    public PushMessage(String type, JsonObject content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public JsonObject getContent() {
        return content;
    }
}
