/*
 * Base class for the monitor's HTTP requests. It signs the parameters, tags a request with a
 * client-generated id, and turns a response into a Result. Before execution, onPreExecute creates
 * a random id, uses it as both the cancel sign and a header, and adds a sign parameter. After the
 * response arrives, parseResponse reads the JSON envelope (code, msg, data, request id) and passes
 * the data object to the subclass's parseEntity. Subclasses only decide how the data text becomes
 * T.
 */
package com.sdk.features.monitor.network.http;

import com.valrovan.sdk.common.base.network.Headers;
import com.valrovan.sdk.common.base.network.RequestMethod;
import com.valrovan.sdk.common.base.network.rest.Request;
import com.valrovan.sdk.common.base.network.tools.HeaderUtils;
import com.valrovan.sdk.common.base.network.tools.IOUtils;
import com.valrovan.sdk.common.base.network.tools.MultiValueMap;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.common.core.utils.MiscUtil;
import com.valrovan.sdk.common.core.utils.RandomUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class AbstractRequest<T> extends Request<Result<T>> {

    private static final String SECRET_KEY = "YOUR_SIGN_SECRET_KEY";

    public static final String RESULT_KEY_CODE = "code";
    public static final String RESULT_KEY_MSG = "msg";
    public static final String RESULT_KEY_DATA = "data";
    public static final String RESULT_KEY_REQUEST_ID = "ln_request_id";

    private static final String KEY_REQUEST_ID = "Ln-Request-Id";

    public AbstractRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /**
     * 请求执行前调用
     */
    @Override
    public void onPreExecute() {
        // One id is generated here and used both as the cancel sign and as the request header.
        String requestId = getRequestId();
        setCancelSign(requestId);
        setHeader(KEY_REQUEST_ID, requestId);
        set("sign", getSign());
    }

    /**
     * 按字典排序规则生成sign
     */
    public String getSign() {
        // Only the first value of each parameter name is used, and names with no values are left
        // out. TreeMap orders the names by natural String order, so the signed text does not
        // depend on insertion order.
        MultiValueMap<String, Object> params = getParamKeyValues();
        TreeMap<String, String> treeMap = new TreeMap<>();
        for (Map.Entry<String, List<Object>> stringListEntry : params.entrySet()) {
            final String key = stringListEntry.getKey();
            final List<Object> values = stringListEntry.getValue();
            if (values != null && !values.isEmpty()) {
                Object value = values.get(0);
                treeMap.put(key, value.toString());
            }
        }
        // Example: with parameters b=2 and a=1, the builder holds "a=1&b=2". The key segment is
        // then appended, the MD5 of the whole string is taken, and the result is lowercased.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> restParamEntry : treeMap.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(restParamEntry.getKey());
            builder.append("=");
            builder.append(restParamEntry.getValue());
        }
        // 字典排序后的参数（不含密钥）
        LogUtil.i("字典排序后字符串：" + builder);
        builder.append("&key=").append(SECRET_KEY);
        String sign = MiscUtil.getMD5(builder.toString());
        return sign.toLowerCase();
    }

    // 请求id由客户端产生
    private String getRequestId() {
        // Returns a new 32-character random string on each call. onPreExecute calls it once per
        // execution.
        return RandomUtil.getNumSmallLetter(32);
    }


    @Override
    public Result<T> parseResponse(Headers responseHeaders, byte[] rawData) throws Exception {
        String result = "";
        String requestId = "";

        // Header names are compared exactly, so the match is case-sensitive, and if several
        // headers match, the last one wins. This header id is used only for non-2xx results; 2xx
        // results take the id from the body.
        for (Map.Entry<String, String> entry : responseHeaders.toRequestHeaders().entrySet()) {
            if (entry.getKey().equals(KEY_REQUEST_ID)) {
                requestId = entry.getValue();
            }
        }
        // An empty body leaves result as "". For a 2xx status, new JSONObject("") then throws, so
        // parseResponse throws instead of returning a Result.
        if (rawData != null && rawData.length > 0) {
            result = parseResponseString(responseHeaders, rawData);
        }
        int responseCode = responseHeaders.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.optJSONObject(RESULT_KEY_DATA);

            // A missing code counts as failure (1). A missing msg falls back to a fixed success
            // text.
            int code = jsonObject.optInt(RESULT_KEY_CODE, ErrorCode.FAILURE_CODE_VALUE);
            String msg = jsonObject.optString(RESULT_KEY_MSG, "请求成功");

            String requestIdResult = jsonObject.optString(RESULT_KEY_REQUEST_ID);
            // Success needs both a data object and code 0. For example, {"code":0,"data":{"x":1}}
            // calls parseEntity with "{\"x\":1}". A data value that is not a JSON object, such as
            // a string, reads as null here.
            if (data != null && code == ErrorCode.SUCCESS_CODE_VALUE) { // 200-data 有 && code == ErrorCode.SUCCESS_CODE_VALUE
                try {
                    T t = parseEntity(data.toString());
                    return new Result<>(true, responseHeaders, t, code, msg, requestIdResult);
                } catch (Throwable e) {
                    LogUtil.w("service response：" + result);
                    return new Result<>(false, responseHeaders, null, code, "服务器数据格式错误", requestIdResult);
                }
            } else if (data == null) { // 200-data 无
                LogUtil.w("service response：" + result);
                return new Result<>(false, responseHeaders, null, code, msg, requestIdResult);
            } else { // 200-data 错误
                LogUtil.w("service response：" + result);
                return new Result<>(false, responseHeaders, null, code, "服务器数据格式错误", requestIdResult);
            }
        } else if (responseCode >= 400 && responseCode < 500) { // 4xx
            LogUtil.w("service response：" + result);
            return new Result<>(false, responseHeaders, null, responseCode, "发生未知异常", requestId);
        } else { // 其他异常
            LogUtil.w("service response：" + result);
            return new Result<>(false, responseHeaders, null, responseCode, "服务器开小差啦", requestId);

        }
    }

    private String parseResponseString(Headers headers, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) {
            return "";
        }
        // The charset comes from the charset parameter of the Content-Type header.
        return IOUtils.toString(responseBody, HeaderUtils.parseHeadValue(headers.getContentType(), "charset", ""));
    }

    /**
     * Called only for a 2xx response with code 0 and a data object. Any Throwable it raises is
     * caught and turned into a failed Result.
     */
    protected abstract T parseEntity(String data) throws Throwable;

}
