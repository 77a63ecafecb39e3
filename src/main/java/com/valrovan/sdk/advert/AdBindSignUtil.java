package com.valrovan.sdk.advert;

import com.valrovan.sdk.common.core.utils.Md5Util;

/**
 * 广告归因请求签名工具
 * 签名规则：md5(ln_uid + app + time + ln_request_id + sign_key)
 */
public class AdBindSignUtil {

    /**
     * 生成签名
     *
     * @param uid           游戏用户ID（ln_uid）
     * @param app           应用ID（fusion-appid）
     * @param time          时间戳（秒）
     * @param lnRequestId   请求ID（格式 LN-{32位小写十六进制}）
     * @param signKey       签名密钥（从 advert.json 读取，已Base64解码）
     * @return MD5 签名
     */
    public static String sign(String uid, String app, long time, String lnRequestId, String signKey) {
        // The fields are joined with no separator, in exactly this order, and the server must
        // rebuild the same string. A null field becomes the text "null". time is written in
        // decimal seconds.
        String raw = uid + app + time + lnRequestId + signKey;
        return Md5Util.getMd5(raw);
    }
}
