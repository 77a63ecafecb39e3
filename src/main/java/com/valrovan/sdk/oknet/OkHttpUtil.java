/*
 * Sends form-encoded POST requests built from a BaseRequest over one shared OkHttpClient and
 * returns the response body as a string, trying host after host until one answers. Each public
 * method walks a host list and calls a private per-host method of the same name, which builds the
 * request, derives a client with that host's timeouts, and either returns a pair whose first value
 * is true or throws. An HttpAccessException moves on to the next host after a pause, while a
 * ParseJsonException leaves at once. The two HostList paths share the static sHostPolling index,
 * so both start from the host that last succeeded. Only doPost also checks the signature that
 * getSignStr rebuilds from the response JSON.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrovan.sdk.common.AdvHostList;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.cls.LNClsSDK;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;
import com.ln.okhttp3.Interceptor;
import com.ln.okhttp3.MediaType;
import com.ln.okhttp3.OkHttpClient;
import com.ln.okhttp3.Request;
import com.ln.okhttp3.RequestBody;
import com.ln.okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于OkHttp实现的网络链接帮助类（基于单例模式）
 */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";

    private static OkHttpUtil sInstance;
    /**
     * Content type for every request body; the string from getHttpPostContent is sent as-is under
     * this type, without further encoding here.
     */
    public static final MediaType formReq = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Index of the host that last answered on the doPost or doCpPost path; static, so it outlives
     * calls and is shared by both paths and all callers.
     */
    private static int sHostPolling = 0;
    private String mAcceptLanguage;
    private String mUserAgent = "Android/%s %s/%s LnSdk/%s NetType/%s";
    private List<HostList.Host> hosts = Constant.Api.getHosts();
    private List<AdvHostList.Host> advHosts = Constant.Api.getAdvHosts();
    private boolean download = false;
    /**
     * Base client that each per-host call derives from with newBuilder, so timeouts and
     * interceptors are set per call while the base itself is left unchanged.
     */
    private OkHttpClient client;

    /**
     * Private so that instances come only from getInstance; the Context is used here for the
     * device product and the user agent, and is not kept.
     */
    private OkHttpUtil(Context context) {
        client = new OkHttpClient();
        String model = AndroidUtil.getDeviceProduct(context);
        try {
            model = URLEncoder.encode(model, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // From API 17 the default user agent is read without creating a view; older versions build
        // a WebView just to read its settings' user agent string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mUserAgent = WebSettings.getDefaultUserAgent(context);
        else{
            mUserAgent = new WebView(context).getSettings().getUserAgentString();
        }
        mAcceptLanguage = AndroidUtil.getHttpAcceptLanguage();
    }

    /**
     * Lazy singleton guarded by the class lock; only the Context of the first call is used, and
     * later calls get the same instance whatever Context they pass.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil(context);
        }
        return sInstance;
    }

    /**
     * Tries each host once, in rotation. Since the private doPost either returns a true pair or
     * throws, the first host that answers ends the loop and becomes the new start point. If hosts
     * is empty the loop never runs and the generic -99 error is thrown.
     */
    public String doPost(BaseRequest request) throws HttpAccessException, ParseJsonException {
        HttpAccessException tempHttpAccessException = null;
        for (int i = 0; i < hosts.size(); i++) {
            try {
                // Rotation from the last good host, e.g. with 3 hosts and sHostPolling = 2 the
                // order is 2, 0, 1.
                int num = (sHostPolling + i) % hosts.size();
                // A ParseJsonException from here is not caught by this loop, so a bad or unsigned
                // body stops the attempt at once instead of trying the next host.
                Pair<Boolean, String> result = doPost(request, hosts.get(num));
                if (result.first) {
                    sHostPolling = num;
                    return result.second;
                }
            } catch (HttpAccessException e) {
                tempHttpAccessException = e;
                e.printStackTrace();
                try {
                    // 重试下一个域名前等待一秒
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // An interrupted (cancelled) task keeps its flag and tries no further host.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Only the last host's failure is reported; failures from earlier hosts are printed and
        // dropped.
        if (tempHttpAccessException != null) {
            throw tempHttpAccessException;
        } else {
            throw new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        }
    }

    /**
     * Same rotation and failure rules as doPost, but each host is tried through the private
     * doCpPost, which returns the raw body with no JSON or signature check.
     */
    public String doCpPost(BaseRequest request) throws HttpAccessException, ParseJsonException {
        HttpAccessException tempHttpAccessException = null;
        for (int i = 0; i < hosts.size(); i++) {
            try {
                int num = (sHostPolling + i) % hosts.size();
                Pair<Boolean, String> result = doCpPost(request, hosts.get(num));
                if (result.first) {
                    sHostPolling = num;
                    return result.second;
                }
            } catch (HttpAccessException e) {
                tempHttpAccessException = e;
                e.printStackTrace();
                try {
                    // 重试下一个域名前等待一秒
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // An interrupted (cancelled) task keeps its flag and tries no further host.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (tempHttpAccessException != null) {
            throw tempHttpAccessException;
        } else {
            throw new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        }
    }

    /**
     * Walks advHosts from index 0 on every call and keeps no rotation state, so the first host in
     * that list is always tried first.
     */
    public String doIpV6Post(BaseRequest request) throws HttpAccessException, ParseJsonException {
        HttpAccessException tempHttpAccessException = null;
        for (int i = 0; i < advHosts.size(); i++) {
            try {
                Pair<Boolean, String> result = doIpV6Post(request, advHosts.get(i));
                if (result.first) {
                    return result.second;
                }
            } catch (HttpAccessException e) {
                tempHttpAccessException = e;
                e.printStackTrace();
                try {
                    // 重试下一个域名前等待一秒
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // An interrupted (cancelled) task keeps its flag and tries no further host.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (tempHttpAccessException != null) {
            throw tempHttpAccessException;
        } else {
            throw new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        }
    }

    /**
     * Posts to one host and returns the signed body's data field. The flags record how far the
     * call got, so an IOException can be tagged: _1 before any response, _3 after a response but
     * before its body was read, _2 after the body was read. Each attempt gets a fresh request id,
     * sent as the reqid header and stored in LNClsSDK.
     */
    private Pair<Boolean, String> doPost(BaseRequest request, final HostList.Host host)
            throws HttpAccessException, ParseJsonException {
        boolean isConnected = false;
        boolean isWritable = false;
        String resultStr = "";
        final String requestId = AndroidUtil.generateRequestId();
        try {
            String jsonParams = request.getHttpPostContent();
            LogUtil.Network.i("OkHttpUtil-header",
                    "User-Agent = " + mUserAgent + "; Accept-Language = " + mAcceptLanguage + "; requestId = "
                            + requestId);
            LogUtil.Network.i("OkHttpUtil-post", jsonParams + ", " + host.url + request.getApiUrl());
            LNClsSDK.setRequestId(requestId);
            // The id is stored in LNClsSDK before sending so the async caller can read it back
            // after this call returns or fails.
            RequestBody body = RequestBody.create(formReq, jsonParams);
            Request okHttpRequest = new Request.Builder().url(host.url + request.getApiUrl())
                    .header("User-Agent", mUserAgent).header("Accept-Language", mAcceptLanguage)
                    .header("ACCEPT_LANGUAGE", mAcceptLanguage).header("reqid", requestId).post(body).build();
            // Read timeout is host.timeout seconds and connect timeout twice that, e.g. a timeout
            // of 10 gives 10 s to read and 20 s to connect.
            OkHttpClient hostClient = client.newBuilder().readTimeout(host.timeout, TimeUnit.SECONDS)
                    .connectTimeout(host.timeout * 2, TimeUnit.SECONDS).build();
            // When the host names an lnHost, the client is rebuilt with the same timeouts plus an
            // interceptor that adds it as an LNHost header to each outgoing request.
            if (host.lnHost != null && !host.lnHost.isEmpty()) {
                hostClient = client.newBuilder().readTimeout(host.timeout, TimeUnit.SECONDS)
                        .connectTimeout(host.timeout * 2, TimeUnit.SECONDS)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                //新建request
                                Request newRequest = request.newBuilder()
                                        .addHeader("LNHost", host.lnHost)
                                        .build();
                                //返回response
                                return chain.proceed(newRequest);
                            }
                        })
                        .build();
            }
            // Blocking call, so every public method must run off the main thread;
            // StringOkhttpAsyncTask runs them on a background pool.
            Response okHttpResponse = hostClient.newCall(okHttpRequest).execute();
            isConnected = true;
            // A non-2xx status closes the response and is reported as -103 with the status code
            // and request id in the message.
            if (okHttpResponse.isSuccessful()) {
                resultStr = okHttpResponse.body().string();
            } else {
                okHttpResponse.close();
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_STATUS_ERROR + okHttpResponse.code() + " "+requestId);
            }
            // From here on any failure is about the content, not the transport.
            isWritable = true;
            // The body must be a JSON object with sig, data and mode; a missing key makes get or
            // getString throw JSONException, which is reported the same way as a signature
            // mismatch.
            JSONObject response = new JSONObject(resultStr);
            // 签名不一致时，按数据解析失败处理，不返回任何数据
            if (response.get("sig").equals(getSignStr(response)))
                resultStr = response.getString("data");
            else
                throw new JSONException("sig mismatch");

        } catch (IOException connectError) {
            connectError.printStackTrace();
            // The tag suffix tells where the IOException struck, and the detail text carries the
            // full URL and whatever body had been read, which is empty unless the read finished.
            if (!isConnected)
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_CONNECT_ERROR + " "+requestId+"_1", host.url + request.getApiUrl() + ", "
                        + resultStr,
                        connectError);
            else if (isWritable)
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_SERVER_ERROR + " "+requestId+"_2", host.url + request.getApiUrl() + ", " + resultStr,
                        connectError);
            else
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_SERVER_ERROR + " "+requestId+"_3", host.url + request.getApiUrl() + ", " + resultStr,
                        connectError);
        } catch (JSONException e) {
            // JSON and signature failures are tagged _4 and carry the raw body, so the host loop
            // ends without trying other hosts.
            e.printStackTrace();
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR+" "+requestId+"_4",
                    host.url + request.getApiUrl() + ", " + resultStr, e);
        }
        return new Pair<Boolean, String>(true, resultStr);
    }

    /**
     * Same steps and error tags as the private doPost, except that the body is returned as read,
     * with no JSON parsing or signature check, so no ParseJsonException can come from here.
     */
    private Pair<Boolean, String> doCpPost(BaseRequest request, final HostList.Host host)
            throws HttpAccessException, ParseJsonException {
        boolean isConnected = false;
        boolean isWritable = false;
        String resultStr = "";
        final String requestId = AndroidUtil.generateRequestId();
        try {
            String jsonParams = request.getHttpPostContent();
            LogUtil.Network.i("OkHttpUtil-header",
                    "User-Agent = " + mUserAgent + "; Accept-Language = " + mAcceptLanguage + "; requestId = "
                            + requestId);
            LogUtil.Network.i("OkHttpUtil-post", jsonParams + ", " + host.url + request.getApiUrl());
            LNClsSDK.setRequestId(requestId);
            RequestBody body = RequestBody.create(formReq, jsonParams);
            Request okHttpRequest = new Request.Builder().url(host.url + request.getApiUrl())
                    .header("User-Agent", mUserAgent).header("Accept-Language", mAcceptLanguage)
                    .header("ACCEPT_LANGUAGE", mAcceptLanguage).header("reqid", requestId).post(body).build();
            OkHttpClient hostClient = client.newBuilder().readTimeout(host.timeout, TimeUnit.SECONDS)
                    .connectTimeout(host.timeout * 2, TimeUnit.SECONDS).build();
            // Same LNHost rule as doPost: a null or empty lnHost leaves the plain per-host client
            // in place.
            if (host.lnHost != null && !"".equals(host.lnHost)) {
                hostClient = client.newBuilder().readTimeout(host.timeout, TimeUnit.SECONDS)
                        .connectTimeout(host.timeout * 2, TimeUnit.SECONDS)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                //新建request
                                Request newRequest = request.newBuilder()
                                        .addHeader("LNHost", host.lnHost)
                                        .build();
                                //返回response
                                return chain.proceed(newRequest);
                            }
                        })
                        .build();
            }
            Response okHttpResponse = hostClient.newCall(okHttpRequest).execute();
            isConnected = true;
            if (okHttpResponse.isSuccessful()) {
                resultStr = okHttpResponse.body().string();
            } else {
                okHttpResponse.close();
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_STATUS_ERROR + okHttpResponse.code() + " "+requestId);
            }
            isWritable = true;

        } catch (IOException connectError) {
            connectError.printStackTrace();
            if (!isConnected)
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_CONNECT_ERROR + " "+requestId+"_1", host.url + request.getApiUrl() + ", "
                        + resultStr,
                        connectError);
            else if (isWritable)
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_SERVER_ERROR + " "+requestId+"_2", host.url + request.getApiUrl() + ", " + resultStr,
                        connectError);
            else
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_SERVER_ERROR + " "+requestId+"_3", host.url + request.getApiUrl() + ", " + resultStr,
                        connectError);
        }
        return new Pair<Boolean, String>(true, resultStr);
    }

    /**
     * Leaner variant for advertising hosts: only the reqid header is sent, there is no LNHost
     * interceptor, and error messages carry neither the request id nor the URL.
     */
    private Pair<Boolean, String> doIpV6Post(BaseRequest request, final AdvHostList.Host host)
            throws HttpAccessException {
        boolean isConnected = false;
        boolean isWritable = false;
        String resultStr = "";
        final String requestId = AndroidUtil.generateRequestId();
        try {
            String jsonParams = request.getHttpPostContent();
            LogUtil.Network.i("OkHttpUtil-header",
                    "requestId = "
                            + requestId);
            LogUtil.Network.i("OkHttpUtil-post", jsonParams + ", " + host.url + request.getApiUrl());
            LNClsSDK.setRequestId(requestId);
            RequestBody body = RequestBody.create(formReq, jsonParams);
            Request okHttpRequest = new Request.Builder().url(host.url + request.getApiUrl())
                    .header("reqid", requestId).post(body).build();
            OkHttpClient hostClient = client.newBuilder().readTimeout(host.timeout, TimeUnit.SECONDS)
                    .connectTimeout(host.timeout * 2, TimeUnit.SECONDS).build();
            Response okHttpResponse = hostClient.newCall(okHttpRequest).execute();
            isConnected = true;
            if (okHttpResponse.isSuccessful()) {
                resultStr = okHttpResponse.body().string();
            } else {
                okHttpResponse.close();
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_STATUS_ERROR + okHttpResponse.code());
            }
            isWritable = true;

        } catch (IOException connectError) {
            connectError.printStackTrace();
            // Same three-way split on the flags as the other per-host methods, though the two
            // server-side branches here build identical exceptions.
            if (!isConnected)
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_CONNECT_ERROR,
                        connectError);
            else if (isWritable)
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_SERVER_ERROR,
                        connectError);
            else
                throw new HttpAccessException(-103,
                        Constant.Message.HTTP_SERVER_ERROR,
                        connectError);
        }
        return new Pair<Boolean, String>(true, resultStr);
    }

    /**
     * Rebuilds the expected signature from the response's data and mode strings, e.g. data "x" and
     * mode "1" give "data=x&mode=1&" plus the app key, which Md5Util.getMd5 then hashes for
     * comparison with sig.
     */
    private String getSignStr(JSONObject jsonObject) throws HttpAccessException, JSONException {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("data", jsonObject.getString("data"));
        treeMap.put("mode", jsonObject.getString("mode"));
        return Md5Util.getMd5(makeUpParamsForSign(treeMap));
    }

    /**
     * The TreeMap orders keys alphabetically, so the joined string does not depend on insertion
     * order; entries with a null value are skipped.
     */
    private String makeUpParamsForSign(TreeMap<String, String> paraMap) {
        StringBuilder paramsBuilder = new StringBuilder();
        if (null != paraMap && 0 != paraMap.size()) {
            for (Map.Entry<String, String> tmpParam : paraMap.entrySet()) {
                if (tmpParam.getValue() != null) {
                    paramsBuilder.append(String.format("%s=%s&", tmpParam.getKey(), tmpParam.getValue()));
                }
            }
            // Removes the trailing '&' left by the last entry; with no usable entries the builder
            // stays empty.
            if (paramsBuilder.length() >= 1) {
                paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
            }
        }

        // FusionSdkContext.fusionAppKey is always appended after one more '&', so an empty map
        // still yields "&" followed by the key.
        return paramsBuilder.toString() + "&" + FusionSdkContext.fusionAppKey;
    }
}
