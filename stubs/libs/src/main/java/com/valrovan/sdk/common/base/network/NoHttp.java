/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network;

import com.valrovan.sdk.common.base.network.error.NetworkError;
import com.valrovan.sdk.common.base.network.error.TimeoutError;
import com.valrovan.sdk.common.base.network.error.URLError;
import com.valrovan.sdk.common.base.network.error.UnKnownHostError;
import com.valrovan.sdk.common.base.network.rest.Request;
import com.valrovan.sdk.common.base.network.rest.RequestQueue;
import com.valrovan.sdk.common.base.network.rest.Response;
import com.valrovan.sdk.common.base.network.rest.RestResponse;
import com.valrovan.sdk.common.base.network.tools.HeaderUtils;
import com.valrovan.sdk.common.base.network.tools.IOUtils;
import com.valrovan.sdk.common.okhttp.OkHttpNetworkExecutor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NoHttp {

    private static volatile InitializationConfig sConfig;
    private static RequestQueue sRequestQueue;

    /** Replaces the global config; requests built afterwards take its timeouts and retry count. */
    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    /**
     * This returns null before initialize is called, where the library throws instead.
     */
    public static InitializationConfig getInitializeConfig() {
        return sConfig;
    }

    /** The shared queue; a new one once the last was stopped. */
    public static synchronized RequestQueue getRequestQueueInstance() {
        if (sRequestQueue == null || sRequestQueue.isStopped()) {
            sRequestQueue = new RequestQueue();
        }
        return sRequestQueue;
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new Request<String>(url, requestMethod) {
            @Override
            public String parseResponse(Headers headers, byte[] body) {
                return IOUtils.toString(body, HeaderUtils.parseHeadValue(headers.getContentType(), "charset", ""));
            }
        };
    }

    /** Sends the request on the calling thread, retrying failed connections. */
    public static <T> Response<T> startRequestSync(Request<T> request) {
        Headers headers = new Headers();
        try {
            request.onPreExecute();
            InitializationConfig config = sConfig;
            // Without a config or an executor, the request goes through OkHttp here, while the
            // library's own default executor is built on HttpURLConnection.
            NetworkExecutor executor = config != null && config.getNetworkExecutor() != null
                    ? config.getNetworkExecutor() : new OkHttpNetworkExecutor();
            byte[] body;
            for (int attempt = 0; ; attempt++) {
                try {
                    body = executor.execute(request, headers);
                    break;
                } catch (IOException e) {
                    if (attempt >= request.getRetryCount() || request.isCanceled()) {
                        throw e;
                    }
                    headers = new Headers();
                }
            }
            // No cache is read or written here, so every call goes to the network.
            return new RestResponse<>(headers, request.parseResponse(headers, body), null);
        } catch (SocketTimeoutException e) {
            return new RestResponse<>(headers, null, new TimeoutError(e.getMessage(), e));
        } catch (UnknownHostException e) {
            return new RestResponse<>(headers, null, new UnKnownHostError(e.getMessage(), e));
        } catch (MalformedURLException | IllegalArgumentException e) {
            return new RestResponse<>(headers, null, new URLError(e.getMessage(), e));
        } catch (IOException e) {
            return new RestResponse<>(headers, null, new NetworkError(e.getMessage(), e));
        } catch (Exception e) {
            return new RestResponse<>(headers, null, e);
        }
    }
}
