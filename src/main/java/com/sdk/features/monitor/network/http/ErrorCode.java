/*
 * Server envelope code values: 0 marks success, and 1 is the code parseResponse uses when the code
 * is absent.
 */
package com.sdk.features.monitor.network.http;

public class ErrorCode {

    public static final int SUCCESS_CODE_VALUE = 0;

    public static final int FAILURE_CODE_VALUE = 1;

    public static final int TOKEN_EXPIRED_CODE_VALUE = 2; // Token 过期
}
