/*
 * Thin wrapper whose getMd5 hands the text to the common core Md5Util and returns that result
 * unchanged.
 */
package com.valrovan.sdk.util;

/**
 * 请求/响应签名用 MD5（32 位小写十六进制），见 common.core.utils.Md5Util。
 */
public class Md5Util {

    public static String getMd5(String text) {
        return com.valrovan.sdk.common.core.utils.Md5Util.getMd5(text);
    }
}
