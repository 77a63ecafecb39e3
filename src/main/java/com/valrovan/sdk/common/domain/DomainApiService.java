package com.valrovan.sdk.common.domain;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.sdk.common.base.network.InitializationConfig;
import com.valrovan.sdk.common.base.network.NoHttp;
import com.valrovan.sdk.common.base.network.RequestMethod;
import com.valrovan.sdk.common.base.network.rest.Request;
import com.valrovan.sdk.common.base.network.rest.Response;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.common.okhttp.OkHttpNetworkExecutor;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 域名解析服务
 * <p>
 * 通过 HTTP POST 请求 getApiAddress 接口，获取最新的动态域名。
 * <p>
 * 返回格式示例：
 * <pre>{@code
 * // mode = 0（明文）
 * {
 *   "mode": 0,
 *   "data": "{\"log_path\":\"log.domain.example\",\"report_path\":\"report.domain.example\"}"
 * }
 *
 * // mode = 1（AES 加密）
 * // data[0:16] = IV，data[16:] = AES-CBC 密文(hex)
 * {
 *   "mode": 1,
 *   "data": "1234567890abcdef...密文hex..."
 * }
 *
 * // 解密后的 data 内容
 * {
 *   "log_path": "log.domain.example",
 *   "report_path": "report.domain.example"
 * }
 * }</pre>
 * <p>
 * 解析完成后由 DomainManager 将域名放入 dynamicDomains 中，
 * 供业务层通过 {@link DomainManager#getDomain(String)} 获取。
 */
class DomainApiService {

    private static final String TAG = "DomainApiService";

    private static volatile boolean initialized = false;

    /**
     * API 路径
     */
    private static final String API_GET_ADDRESS = "/api/app/getApiAddress";

    /**
     * AES-CBC 解密密钥
     */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * 从远端获取域名列表（同步请求）
     *
     * @param context    Application Context
     * @param apiAddress f_sdk 域名
     * @param appId      平台注册的应用 ID
     * @param appKey     应用 Key
     * @param signKey    签名密钥
     * @return 解析后的域名 Map，失败返回 null
     */
    static Map<String, String> fetch(Context context, String apiAddress, String appId, String appKey, String signKey) {
        try {
            long timeStampL = System.currentTimeMillis() / 1000L;
            String time = String.valueOf(timeStampL);
            if (!initialized) {
                synchronized (DomainApiService.class) {
                    if (!initialized) {
                        int connectTimeout = (int) TimeUnit.SECONDS.toMillis(5);
                        int readTimeout = (int) TimeUnit.SECONDS.toMillis(5);
                        InitializationConfig config = InitializationConfig.newBuilder(context)
                                .connectionTimeout(connectTimeout)
                                .readTimeout(readTimeout)
                                .networkExecutor(new OkHttpNetworkExecutor())
                                .build();
                        NoHttp.initialize(config);
                        initialized = true;
                    }
                }
            }

            String url = apiAddress + API_GET_ADDRESS;
            LogUtil.i(TAG, "fetch start: " + url + " appid=" + appId);

            // 构建排序后的参数（用于签名）
            Map<String, String> paramList = new TreeMap<>();
            paramList.put("appid", appId);
            paramList.put("platform", "1");
            paramList.put("time", time);

            // 计算签名
            String sign = computeSign(paramList, signKey);

            // 使用 NoHttp（OkHttp executor）发送 POST 请求
            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
            // 复制签名后的参数到 request
            for (Map.Entry<String, String> e : paramList.entrySet()) {
                request.add(e.getKey(), e.getValue());
            }
            // 添加签名
            request.add("sign", sign);
            Response<String> response = NoHttp.startRequestSync(request);
            if (response.isSucceed()) {
                Map<String, String> result = parseResponse(response.get());
                if (result != null) {
                    LogUtil.i(TAG, "fetch success, got " + result.size() + " domains: " + result);
                }
                return result;
            } else {
                LogUtil.e(TAG, "getApiAddress request failed, error: " + response.getException());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "fetch getApiAddress failed", e);
        }
        return null;
    }

    /**
     * 计算请求签名
     * <p>算法：
     * <pre>
     * 1. 参数按 key 字母序升序排序（TreeMap 自动排序）
     * 2. 拼接为 k=v&k2=v2&... 格式
     * 3. 在末尾拼上签名密钥
     * 4. 对整个字符串进行 MD5 哈希，得到小写 hex 字符串
     * </pre>
     * 例如参数 appid=123, platform=1, time=1234567890，key="abc123"，拼接后：
     * <pre>"appid=123&platform=1&time=1234567890&abc123"</pre>
     * 然后进行 MD5 哈希得到签名。
     *
     * @param paramList 待签名参数（已排序的 TreeMap）
     * @param key       签名密钥
     * @return 签名结果（小写 hex）
     */
    private static String computeSign(Map<String, String> paramList, String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : paramList.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            sb.append(key);

            // 计算 MD5 哈希
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sb.toString().getBytes("UTF-8"));
            byte[] messageDigest = md.digest();

            // 转换为小写 hex 字符串
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "computeSign failed", e);
            return "";
        }
    }

    /**
     * 解析响应 JSON，提取域名 Map
     */
    private static Map<String, String> parseResponse(String body) throws Exception {
        JSONObject outer = new JSONObject(body);

        int mode = outer.optInt("mode", 0);
        String dataStr = outer.optString("data", "");

        LogUtil.i(TAG, "parseResponse mode=" + mode);

        // 兼容处理：data 字段不存在或为空，说明 outer 本身就是域名 Map
        if (TextUtils.isEmpty(dataStr)) {
            LogUtil.d(TAG, "no data field, parsing outer as domain map");
            return parseDomainMap(outer);
        }

        // AES 解密
        if (mode == 1) {
            LogUtil.i(TAG, "AES decrypting, cipher length=" + dataStr.length());
            dataStr = aesDecrypt(dataStr);
        }

        // 尝试解析 data 为域名 Map
        try {
            JSONObject dataJson = new JSONObject(dataStr);

            // 兼容处理：data 中含有 ret 字段，说明是旧格式（ret/data 嵌套）
            if (dataJson.has("ret")) {
                LogUtil.d(TAG, "parsing old format (ret/data nested)");
                int ret = dataJson.getInt("ret");
                if (ret == 0 && dataJson.has("data")) {
                    return parseDomainMap(dataJson.getJSONObject("data"));
                } else {
                    String msg = dataJson.optString("msg", "unknown error");
                    LogUtil.e(TAG, "getApiAddress ret=" + ret + ", msg=" + msg);
                    return null;
                }
            }

            // 新格式：data 直接是域名 Map
            LogUtil.d(TAG, "parsing new format (flat domain map)");
            return parseDomainMap(dataJson);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse domain map failed", e);
        }

        return null;
    }

    /**
     * 解析域名 Map
     */
    private static Map<String, String> parseDomainMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key, ""));
        }
        return map;
    }

    /**
     * AES 解密（CBC 模式）
     * <p>密文格式：前 16 个字符为 IV，
     * 其后为 hex 密文，每两个字符转成一个字节
     *
     * @param cipherText 密文字符串
     * @return 解密后的明文，失败时返回原文
     */
    private static String aesDecrypt(String cipherText) {
        try {
            // 前 16 个字符为 IV
            String iv = cipherText.substring(0, 16);
            // 其后为 hex 密文
            String cipherHex = cipherText.substring(16);

            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] decrypted = cipher.doFinal(hexToBytes(cipherHex));

            // 按默认字符集解码并去除首尾空白/填充字符
            String plain = new String(decrypted);
            return plain.trim();
        } catch (Exception e) {
            LogUtil.e(TAG, "AES decrypt failed", e);
            return cipherText;
        }
    }

    /**
     * hex 字符串 → byte[]
     */
    private static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        if (hex.length() % 2 != 0) {
            LogUtil.e(TAG, "hexToBytes: odd-length hex string, last char dropped");
        }
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
