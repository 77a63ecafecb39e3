/*
 * Converts between message text and a typed object T, in both directions.
 */
package com.valrovan.sdk.notifications.websocket.base;

/**
 * 消息解析器：文本 <-> 对象
 */
public interface MessageParser<T> {

    T parse(String message);

    String serialize(T data);
}
