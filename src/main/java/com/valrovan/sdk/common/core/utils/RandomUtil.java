/*
 * Builds random strings from 36 digits and lowercase letters, drawing each character from a shared
 * SecureRandom.
 */
package com.valrovan.sdk.common.core.utils;

import java.security.SecureRandom;

public class RandomUtil {
    private static final String NUM_SMALL_LETTER = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 由数字和小写字母组成的随机串。 */
    public static String getNumSmallLetter(int len) {
        // Math.max keeps a negative len from giving StringBuilder a negative capacity; such a len
        // yields "".
        StringBuilder sb = new StringBuilder(Math.max(len, 0));
        for (int i = 0; i < len; i++) {
            sb.append(NUM_SMALL_LETTER.charAt(RANDOM.nextInt(NUM_SMALL_LETTER.length())));
        }
        return sb.toString();
    }
}
