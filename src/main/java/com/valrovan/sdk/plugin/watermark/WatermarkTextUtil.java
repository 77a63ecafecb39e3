/*
 * Pure string helpers for the watermark: the visible text line, a reversible per-character shift
 * cipher over the 36 symbols 0-9A-Z for the border, a date formatter, and a parser that pulls an
 * IPv4 address out of a plain-text or JSON response. Both cipher methods map each character to
 * 0..35 and add or subtract the key character's index at position i mod key length. Encoding
 * accepts lowercase letters and outputs uppercase, while decoding looks characters up directly in
 * CHARSET, so it accepts only digits and uppercase letters.
 */
package com.valrovan.sdk.plugin.watermark;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 水印文案与边框编解码的纯函数工具（无 Android 依赖）。
 * <ul>
 *   <li>{@link #buildVisibleText} — account + ip + ticket 拼成水印文案。</li>
 *   <li>{@link #buildBorderCipher} / {@link #decryptBorderCipher} — 边框水印的 36 进制逐字符加盐移位编解码。</li>
 *   <li>{@link #extractPublicIp} — 从 IP 接口响应体提取 IPv4。</li>
 * </ul>
 */
public final class WatermarkTextUtil {

    private static final String CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Key for the one-argument cipher methods; each of its characters must be a digit or letter,
     * or both methods return null.
     */
    private static final String SALT_KEY = "CHANGEME";

    private WatermarkTextUtil() {}

    /** 拼可见文案：account + ip + ticket。account 为空退化 "未登录"；ip/ticket 非空才加。顺序固定 account/ip/ticket。 */
    public static String buildVisibleText(String account, String ip, String ticket) {
        // Example: ("u1", "", "T9") gives "u1  T9", and three nulls give "未登录"; the parts are
        // joined with two spaces.
        StringBuilder sb = new StringBuilder(account == null || account.isEmpty() ? "未登录" : account);
        if (ip != null && !ip.isEmpty()) {
            sb.append("  ").append(ip);
        }
        if (ticket != null && !ticket.isEmpty()) {
            sb.append("  ").append(ticket);
        }
        return sb.toString();
    }

    /**
     * 边框密文：逐字符 cipher[i] = charset[(charIndex(S[i]) + charIndex(K[i%|K|])) mod 36]，
     * K 默认 SALT_KEY。任一字符不在 charset 或 S/K 为空 → null。
     */
    public static String buildBorderCipher(String s) {
        return buildBorderCipher(s, SALT_KEY);
    }

    public static String buildBorderCipher(String s, String k) {
        if (s == null || s.isEmpty() || k == null || k.isEmpty()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int a = charIndex(s.charAt(i));
            int b = saltAt(k, i);
            if (a < 0 || b < 0) {
                return null;
            }
            // Example with key "B" (index 11): "A1" gives A=10+11=21 → 'L' and 1+11=12 → 'C', so
            // the result is "LC".
            out.append(CHARSET.charAt((a + b) % 36));
        }
        return out.toString();
    }

    /**
     * 边框解密（逆操作）：P[i] = charset[(idx(C[i]) - idx(K[i%|K|]) + 36) mod 36]，K 默认 SALT_KEY。
     * 输入或 K 为空、或字符不在 charset → null。
     */
    public static String decryptBorderCipher(String cipher) {
        return decryptBorderCipher(cipher, SALT_KEY);
    }

    public static String decryptBorderCipher(String cipher, String k) {
        if (cipher == null || cipher.isEmpty() || k == null || k.isEmpty()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < cipher.length(); i++) {
            int c = CHARSET.indexOf(cipher.charAt(i));
            int b = saltAt(k, i);
            if (c < 0 || b < 0) {
                return null;
            }
            out.append(CHARSET.charAt(
                    ((c - b) % 36 + 36) % 36));
        }
        return out.toString();
    }

    /** 盐钥取值：K[i % |K|] 在 charset 的下标，失败返回 -1。 */
    private static int saltAt(String k, int i) {
        // The key repeats cyclically: with key length 3, position 4 uses key character 1.
        return charIndex(k.charAt(i % k.length()));
    }

    /** 当地日期 "yyyy-MM-dd"。 */
    public static String formatDate(long millis) {
        // SimpleDateFormat.format(Object) accepts the boxed Long as epoch milliseconds and uses
        // the device's default time zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis);
    }

    private static final Pattern IPV4 =
            Pattern.compile("^(\\d{1,3}\\.){3}\\d{1,3}$");

    /** 从 IP 接口响应体提取 IPv4：纯文本 IP，或 json 的 "ip" / "query" 字段；解析失败返回 null。 */
    public static String extractPublicIp(String body) {
        if (body == null) {
            return null;
        }
        String s = body.trim();
        if (s.isEmpty()) {
            return null;
        }
        // A body that is exactly four dot-separated groups of 1-3 digits is returned as it is.
        if (IPV4.matcher(s).matches()) {
            return s;
        }
        // Only bodies that look like a JSON object are scanned for fields; anything else returns
        // null.
        if (s.startsWith("{")) {
            String v = jsonIpField(s);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** 线性扫 {@code "ip"} / {@code "query"} 字段，返回第一个 IPv4 格式的字符串值。 */
    private static String jsonIpField(String s) {
        final String[] keys = {"\"ip\"", "\"query\""};
        for (String key : keys) {
            int k = s.indexOf(key);
            while (k >= 0) {
                // From each key occurrence, the value is taken between the first two double quotes
                // after the next colon; if any of them is missing, the scan for this key stops.
                int c = s.indexOf(':', k + key.length());
                int q1 = c >= 0 ? s.indexOf('"', c + 1) : -1;
                int q2 = q1 >= 0 ? s.indexOf('"', q1 + 1) : -1;
                if (q2 < 0) {
                    break;
                }
                String v = s.substring(q1 + 1, q2).trim();
                if (IPV4.matcher(v).matches()) {
                    return v;
                }
                k = s.indexOf(key, q2);
            }
        }
        return null;
    }

    /** 字符→下标：0-9 映射 0..9，A-Z / a-z（不区分大小写）映射 10..35，其余 -1。 */
    private static int charIndex(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'Z') {
            return 10 + (c - 'A');
        }
        // Lowercase letters map to the same indices as uppercase, which is why encoding is
        // case-insensitive.
        if (c >= 'a' && c <= 'z') {
            return 10 + (c - 'a');
        }
        return -1;
    }
}
