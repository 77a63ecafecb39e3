/*
 * Forwards MD5 hashing to Md5Util.getMd5, so both methods give the same result.
 */
package com.valrovan.sdk.common.core.utils;

public class MiscUtil {

    /** 32 位小写十六进制 MD5。 */
    public static String getMD5(String text) {
        return Md5Util.getMd5(text);
    }
}
