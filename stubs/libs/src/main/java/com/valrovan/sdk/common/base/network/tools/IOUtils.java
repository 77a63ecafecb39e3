/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network.tools;

import java.nio.charset.Charset;

public class IOUtils {

    /** Decodes the bytes with the given charset, UTF-8 when it is empty or unknown. */
    public static String toString(byte[] data, String encoding) {
        Charset charset = Charset.forName("UTF-8");
        try {
            if (encoding != null && encoding.length() > 0) {
                charset = Charset.forName(encoding);
            }
        } catch (Exception ignored) {
        }
        return new String(data, charset);
    }
}
