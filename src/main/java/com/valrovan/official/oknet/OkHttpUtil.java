/*
 * Posts a request's form content to a list of hosts in turn, starting with the host that last
 * worked, and returns the "data" field of the JSON reply. One shared instance captures the WebView
 * user agent and the locale language once. Each attempt sends them with a fresh request id, which
 * is also registered with LNClsSDK. A transport or status failure throws HttpAccessException, and
 * the outer loop then moves to the next host after a one-second pause. A non-JSON reply throws
 * ParseJsonException, which ends the loop at once.
 */
package com.valrovan.official.oknet;

import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.sdk.common.cls.LNClsSDK;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

    public static final MediaType formReq = MediaType.parse("application/x-www-form-urlencoded");
    private static final String TAG = OkHttpUtil.class.getSimpleName();

    private static OkHttpUtil sInstance;

    private String mUserAgent = "Android/%s %s/%s LnSdk/%s NetType/%s";
    private String mAcceptLanguage;

    /**
     * Index of the host that last answered. It is static, so every request starts from it.
     */
    private static int sHostPolling = 0;

    /**
     * Each host supplies a url, a timeout in seconds and an optional lnHost value.
     */
    private List<HostList.Host> hosts = Constant.Api.getHosts();

    /**
     * Per-host clients are built from this one with newBuilder, so they share its connection pool.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * Only the first call's context is used; later contexts are ignored once the instance exists.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil(context);
        }
        return sInstance;
    }

    private OkHttpUtil (Context context) {
        String deviceName = AndroidUtil.getDeviceProduct(context);

        try {
            deviceName = URLEncoder.encode(deviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // From API 17 the default user agent can be read without building a WebView; older
        // versions create one to read its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mUserAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            WebView wv = new WebView(context);
            mUserAgent = wv.getSettings().getUserAgentString();
        }

        // Only the language code is sent, e.g. "en", with no region.
        mAcceptLanguage = ResourcesUtil.get().getResources().getConfiguration().locale.getLanguage();

    }

    /**
     * Tries each host at most once, beginning at sHostPolling. For example, with 3 hosts and
     * sHostPolling 2, the order is 2, 0, 1. If host 0 answers, sHostPolling becomes 0.
     */
    public String doPost(BaseRequest request) throws HttpAccessException, ParseJsonException {
        HttpAccessException httpAccessException = null;
        for (int i = 0; i < hosts.size(); i++) {
            try {
                int index = (sHostPolling + i) % hosts.size();
                Pair<Boolean, String> result = doPost(request, hosts.get(index));
                if (result.first) {
                    sHostPolling = index;
                    return result.second;
                }
            } catch (HttpAccessException e) {
                e.printStackTrace();
                httpAccessException = e;
                // wait before trying the next host
                try {
                    // The pause also follows the last host's failure, before the final throw.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // An interrupted (cancelled) task keeps its flag and tries no further host.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // The last host's error is rethrown; with an empty host list, a generic -99 error is
        // thrown instead.
        if (httpAccessException != null)
            throw httpAccessException;
        else {
            throw new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        }
    }

    /**
     * Returns true with the "data" string on success; every failure throws instead of returning
     * false.
     */
    private Pair<Boolean, String> doPost(BaseRequest request, final HostList.Host host) throws HttpAccessException, ParseJsonException {
        Pair<Boolean, String> result = new Pair<Boolean, String>(false, "");
        // Each attempt gets its own id, sent as the reqid header and set in LNClsSDK, where
        // OkHttpAsyncTask reads the last one back.
        String requestId = AndroidUtil.generateRequestId();
        LNClsSDK.setRequestId(requestId);
        String content = request.getHttpPostContent();

        LogUtil.Network.i("OkHttpUtil-header", "User-Agent = " + mUserAgent
                + "; Accept-Language = " + mAcceptLanguage + "; requestId = " + requestId);
        LogUtil.Network.i("OkHttpUtil-post", content + ", " + host.url + request.getApiUrl());
        RequestBody body = RequestBody.create(formReq, content);
        Request httpRequest = new Request.Builder().url(host.url + request.getApiUrl()).header("User-Agent", mUserAgent).
                header("Accept-Language", mAcceptLanguage).header("reqid", requestId).post(body).build();

        // The read timeout is the host's timeout and the connect timeout is twice that, e.g. 10
        // gives 10 s read and 20 s connect.
        OkHttpClient hostClient = client.newBuilder().readTimeout(host.timeout, TimeUnit.SECONDS).connectTimeout(host.timeout * 2, TimeUnit.SECONDS).build();
	// When the host names an lnHost, an interceptor adds it as an LNHost header to every request
	// made with this client.
	if (host.lnHost != null && !"".equals(host.lnHost)) {
		hostClient = hostClient.newBuilder().addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				return chain.proceed(chain.request().newBuilder().addHeader("LNHost", host.lnHost).build());
			}
		}).build();
	}

        Response response = null;
        String uResponseString =   "";
        // Tells an IOException thrown before execute returns from one thrown later while reading
        // the body; the two get different message suffixes.
        boolean isConnect = false;
        try {
            // send the request
            response = hostClient.newCall(httpRequest).execute();
            isConnect = true;

            if(response.isSuccessful()){
                // read the body
                uResponseString = response.body().string();
                isConnect = true;

            } else{
                // A non-2xx status fails this host with -103, and the status code is appended to
                // the message. The response is closed first, so its connection goes back to the pool.
                response.close();
                throw new HttpAccessException(-103,  Constant.Message.HTTP_STATUS_ERROR + response.code());
            }

            //server-sign
            LogUtil.Network.i("OkHttpUtil-serverSign", response.header("server-sign"));

            // The body must be a JSON object whose "data" key can be read as a string. Otherwise
            // getString throws JSONException.
            JSONObject jsonObject = new JSONObject(uResponseString);
            String data = jsonObject.getString("data");

            result = new Pair<Boolean, String>(true, data);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing came back from execute, so this is reported as a connection error.
            if(!isConnect){
                //have no connect to server, IS NETWORK ERROR
                throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR + " " + requestId + "_1", request.getApiUrl() + ", " + uResponseString, e);
            }

            else{
                //no response from server, server error
                if(!isConnect){
                    throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR + " " + requestId + "_2", request.getApiUrl() + ", " + uResponseString, e);
                }else{
                    //have connect to server
                    throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR + " " + requestId + "_3", request.getApiUrl() + ", " + uResponseString, e);
                }
            }
        } catch (JSONException e) {
            // some response from service is not json,maybe it's html.
            e.printStackTrace();
            // The host loop does not catch ParseJsonException, so a non-JSON reply stops the
            // remaining hosts from being tried.
            throw new ParseJsonException(-101, Constant.Message.HTTP_PARSE_ERROR + " " + requestId + "_4", request.getApiUrl() + ", " + uResponseString, e);
        }


        return result;
    }


}
