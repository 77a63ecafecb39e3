/*
 * Hashes text with MessageDigest and hex-encodes the 16 digest bytes into 32 characters.
 */
package com.valrovan.sdk.common.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 工具：UTF-8 字节的 MD5，32 位小写十六进制。只用 java.*，服务端替身可直接调用。
 */
public class Md5Util {

    public static String getMd5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null text hashes as the string "null" through String.valueOf.
            byte[] digest = md.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift keeps sign extension out: byte 0xAB gives (b>>4)&0xf =
                // 10 and b&0xf = 11, which are written as "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }
}
