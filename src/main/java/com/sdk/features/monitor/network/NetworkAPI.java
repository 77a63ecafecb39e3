/*
 * Builds and sends the SDK event-log request. getUrl joins the configured host URL with a fixed
 * path. report fills both a JSON body and the request's key-value parameters with the same fields,
 * and signs the key-value set through AbstractRequest.getSign. It then puts that sign into the
 * JSON and queues the request with HttpManager under the event-log group id. A field added only to
 * the JSON body is not covered by the sign.
 */
package com.sdk.features.monitor.network;

import android.content.Context;

import com.valrovan.sdk.common.base.network.RequestMethod;
import com.sdk.features.monitor.config.ConfigWrapper;
import com.sdk.features.monitor.network.http.AbstractRequest;
import com.sdk.features.monitor.network.http.HttpCallback;
import com.sdk.features.monitor.network.http.HttpManager;
import com.sdk.features.monitor.network.http.StringRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class NetworkAPI {
    private static final String API = "/api/";

    private static final HashMap<Action, String> APIs;
    static {
        APIs = new HashMap<>();
        APIs.put(Action.SDK_EVENT_LOG, API + "SdkEventLog/log");
    }

    /**
     * 获取请求地址
     * @param action action
     * @return url
     */
    public static String getUrl(Action action) {
        if (APIs.containsKey(action)) {
            String hostUrl = ConfigWrapper.getInstance().getHostUrl();
            // Only one trailing slash is stripped, because each path begins with "/". For example,
            // "h/" plus "/api/SdkEventLog/log" becomes "h/api/SdkEventLog/log".
            hostUrl = hostUrl.endsWith("/") ? hostUrl.substring(0, hostUrl.length() - 1) : hostUrl;
            return hostUrl + APIs.get(action);
        }
        // An action with no mapped path gives a null URL.
        return null;
    }


    /**
     * 添加通用参数
     * @param context context
     * @param request 请求
     * @param clientTime 请求时间
     */
    private static void addGeneralParameters(Context context, AbstractRequest request, String clientTime) {
        // These four parameters repeat values that report also puts into the JSON body. clientTime
        // is passed in so that the parameters and the body carry the same second.
        request.set("app_id", ConfigWrapper.getInstance().getAppId() + "");
        request.set("device_id", ConfigWrapper.getInstance().getUuid());
        request.set("client_time", clientTime);
        request.set("user_id", ConfigWrapper.getInstance().getLnUid());
    }


    public enum Action { // 接口

        SDK_EVENT_LOG, // 事件日志

    }

    /**
     * 上报事件
     *
     * @param context  context
     * @param type     type
     * @param eventName eventName
     * @param msg      msg
     * @param ext      ext
     * @param listener listener
     */
    public static void report(Context context, String type, String eventName, String msg, String ext, HttpCallback<String> listener) {
        StringRequest request = new StringRequest(getUrl(Action.SDK_EVENT_LOG), RequestMethod.POST);
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("event_name", eventName);
            requestJson.put("type", type);
            requestJson.put("msg", msg);
            requestJson.put("ext", ext);
            requestJson.put("app_id", ConfigWrapper.getInstance().getAppId() + "");
            requestJson.put("device_id", ConfigWrapper.getInstance().getUuid());
            // Seconds since the epoch as decimal text. It is computed once and reused for the
            // parameters, so the signed value matches the body.
            String clientTime = System.currentTimeMillis() / 1000 + "";
            requestJson.put("client_time", clientTime); // 请求时间
            requestJson.put("user_id", ConfigWrapper.getInstance().getLnUid());

            request.set("event_name", eventName);
            request.set("type", type);
            request.set("msg", msg);
            request.set("ext", ext);
            addGeneralParameters(context, request, clientTime);
            // At this point the sign covers the eight parameters set above. onPreExecute
            // recomputes it over the same set before adding its own sign parameter.
            requestJson.put("sign", request.getSign());
            request.setDefineRequestBodyForJson(requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The group id is the request's what value, and DefaultResponseListener.onFinish passes it
        // to cancelBySign.
        HttpManager.getInstance().request(NetworkGroupRequest.GROUP_SDK_EVENT_LOG_REQUEST, context, request, listener);
    }
}
