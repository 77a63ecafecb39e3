/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network;

import com.valrovan.sdk.common.base.network.tools.LinkedMultiValueMap;
import com.valrovan.sdk.common.base.network.tools.MultiValueMap;

import org.json.JSONObject;

/** What one request sends: url, method, headers, parameters or a JSON body; timeouts from the config. */
public abstract class BasicRequest {

    private final String mUrl;
    private final RequestMethod mMethod;
    private final LinkedMultiValueMap<String, String> mHeaders = new LinkedMultiValueMap<>();
    private final LinkedMultiValueMap<String, Object> mParams = new LinkedMultiValueMap<>();
    private String mJsonBody;
    private Object mCancelSign;
    private volatile boolean mCanceled;
    private final int mConnectTimeout;
    private final int mReadTimeout;
    private final int mRetryCount;

    public BasicRequest(String url, RequestMethod requestMethod) {
        mUrl = url;
        mMethod = requestMethod;
        InitializationConfig config = NoHttp.getInitializeConfig();
        mConnectTimeout = config != null ? config.getConnectTimeout() : 10 * 1000;
        mReadTimeout = config != null ? config.getReadTimeout() : 10 * 1000;
        mRetryCount = config != null ? config.getRetryCount() : 0;
    }

    /** Called once before the request is sent. */
    public void onPreExecute() {
    }

    public String url() {
        return mUrl;
    }

    public RequestMethod getRequestMethod() {
        return mMethod;
    }

    public void setHeader(String key, String value) {
        mHeaders.set(key, value);
    }

    public LinkedMultiValueMap<String, String> getHeaders() {
        return mHeaders;
    }

    /** Replaces the parameter; null removes it (as a JSON body leaves out null values). */
    public void set(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.set(key, value);
        }
    }

    public void add(String key, String value) {
        mParams.add(key, value == null ? "" : value);
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return mParams;
    }

    /** Sends this JSON as the body instead of the form parameters. */
    public void setDefineRequestBodyForJson(JSONObject json) {
        mJsonBody = json.toString();
    }

    public String getDefineRequestBody() {
        return mJsonBody;
    }

    public void setCancelSign(Object sign) {
        mCancelSign = sign;
    }

    public Object getCancelSign() {
        return mCancelSign;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public int getRetryCount() {
        return mRetryCount;
    }
}
