/*
 * Stand-in for the Tencent Cloud CLS Android client; not the library itself.
 * It keeps log items and posts them in batches (JSON over HTTP POST, no request signing)
 * to the configured endpoint with the relocated OkHttp, then calls the callback with the outcome.
 */
package com.tencentcloudapi.cls.android.exceptions;

public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
