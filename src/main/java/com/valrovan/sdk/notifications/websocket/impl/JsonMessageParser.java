/*
 * Converts between JSON text and instances of one fixed class through Gson, so it can serve
 * wherever a MessageParser is expected. Parsers built without a Gson all share one static
 * instance, and a caller can pass its own Gson to add adapters. Malformed JSON is logged together
 * with the raw text and gives null instead of an exception, so callers of parse must handle null.
 */
package com.valrovan.sdk.notifications.websocket.impl;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonSyntaxException;
import com.valrovan.sdk.notifications.utils.LogUtil;
import com.valrovan.sdk.notifications.websocket.base.MessageParser;

/**
 * JSON消息解析器实现
 * 使用自定义 Gson (com.google.gson.ln) 进行 JSON 解析
 * 可配合任意POJO使用
 */
public class JsonMessageParser<T> implements MessageParser<T> {

    /**
     * Shared by every parser built through the one-argument constructor or create(type); a Gson
     * instance can be used from several threads at once.
     */
    private static final Gson SHARED_GSON = new Gson();

    private final Class<T> type;
    private final Gson gson;

    /**
     * 使用默认 Gson 实例
     */
    public JsonMessageParser(Class<T> type) {
        this(type, SHARED_GSON);
    }

    /**
     * 使用自定义 Gson 实例（支持自定义 Adapter 等）
     */
    public JsonMessageParser(Class<T> type, Gson gson) {
        this.type = type;
        this.gson = gson;
    }

    @Override
    public T parse(String message) {
        try {
            // Only JsonSyntaxException is caught here; any other runtime exception from Gson
            // reaches the caller.
            return gson.fromJson(message, type);
        } catch (JsonSyntaxException e) {
            LogUtil.e("JSON解析失败: " + e.getMessage() + "\n原始数据: " + message);
            return null;
        }
    }

    @Override
    public String serialize(T data) {
        return gson.toJson(data);
    }

    /**
     * 便捷创建方法 - 默认 Gson
     */
    public static <T> JsonMessageParser<T> create(Class<T> type) {
        return new JsonMessageParser<>(type);
    }

    /**
     * 便捷创建方法 - 自定义 Gson
     */
    public static <T> JsonMessageParser<T> create(Class<T> type, Gson gson) {
        return new JsonMessageParser<>(type, gson);
    }
}
