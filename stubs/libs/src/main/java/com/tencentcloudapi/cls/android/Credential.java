/*
 * Stand-in for the Tencent Cloud CLS Android client; not the library itself.
 * It keeps log items and posts them in batches (JSON over HTTP POST, no request signing)
 * to the configured endpoint with the relocated OkHttp, then calls the callback with the outcome.
 */
package com.tencentcloudapi.cls.android;

public class Credential {

    private final String secretId;
    private final String secretKey;

    public Credential(String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
