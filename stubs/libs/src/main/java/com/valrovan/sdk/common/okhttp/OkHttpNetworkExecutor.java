/*
 * Stand-in for NoHttp's OkHttp executor (part of a relocated HTTP request library); not the library itself.
 * It sends each NoHttp request with the relocated OkHttp.
 */
package com.valrovan.sdk.common.okhttp;

import com.ln.okhttp3.FormBody;
import com.ln.okhttp3.MediaType;
import com.ln.okhttp3.OkHttpClient;
import com.ln.okhttp3.Request;
import com.ln.okhttp3.RequestBody;
import com.ln.okhttp3.Response;
import com.valrovan.sdk.common.base.network.BasicRequest;
import com.valrovan.sdk.common.base.network.Headers;
import com.valrovan.sdk.common.base.network.NetworkExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpNetworkExecutor implements NetworkExecutor {

    private static final OkHttpClient sClient = new OkHttpClient();

    @Override
    public byte[] execute(BasicRequest request, Headers responseHeaders) throws Exception {
        OkHttpClient client = sClient.newBuilder()
                .connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(request.url());
        for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
            for (String value : header.getValue()) {
                builder.addHeader(header.getKey(), value);
            }
        }
        RequestBody body;
        if (request.getDefineRequestBody() != null) {
            // A defined body is always labelled JSON in UTF-8 here, while the library sends it
            // with the content type the request was given.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.getDefineRequestBody());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<Object>> param : request.getParamKeyValues().entrySet()) {
                for (Object value : param.getValue()) {
                    form.add(param.getKey(), String.valueOf(value));
                }
            }
            body = form.build();
        }
        builder.method(request.getRequestMethod().name(), body);
        try (Response response = client.newCall(builder.build()).execute()) {
            responseHeaders.setResponseCode(response.code());
            com.ln.okhttp3.Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                responseHeaders.add(headers.name(i), headers.value(i));
            }
            return response.body().bytes();
        }
    }
}
