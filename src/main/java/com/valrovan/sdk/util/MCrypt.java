/*
 * Encrypts and decrypts text with AES in CBC mode under one built-in 16-byte key, which means
 * AES-128. Each encryption draws a fresh IV from a shared SecureRandom and outputs IV and
 * ciphertext as one lowercase hex string. Decryption splits the first 16 bytes back off as the IV.
 * The two private helpers handle the hex conversion.
 */
package com.valrovan.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求/响应体加解密：AES/CBC/PKCS5Padding，每次随机 16 字节 IV。
 * 密文格式：hex(IV) + hex(密文)，小写十六进制，可原样放进表单体。
 * 只用 java.* / javax.crypto，服务端替身直接调用本类；密钥只在此处。
 */
public class MCrypt {
    private static final byte[] KEY = "vR7nQ2xLk9TfW4sB".getBytes(StandardCharsets.US_ASCII);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    protected MCrypt() {
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV per call makes equal plaintexts encrypt differently. The IV is put in
            // front of the ciphertext because decryption needs it.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For example, a 5-byte plaintext pads to one 16-byte block, giving 32 + 32 = 64 hex
            // characters.
            return toHex(iv) + toHex(encrypted);
        } catch (Exception e) {
            // Any cipher failure here is raised as an unchecked IllegalStateException.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /** 密文非法或密钥不符时抛 IllegalArgumentException。 */
    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            throw new IllegalArgumentException("cipher text is null");
        }
        String hex = cipherText.trim();
        // Requires at least 64 hex characters (the IV plus one block) and a multiple of 32 (whole
        // 16-byte blocks). For example, 96 passes and 80 fails.
        if (hex.length() < 64 || hex.length() % 32 != 0) {
            throw new IllegalArgumentException("bad cipher text length " + hex.length());
        }
        try {
            byte[] all = fromHex(hex);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("decrypt failed", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Splits each byte into its high and low nibble, with the mask dropping sign
            // extension; for example, byte -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a non-hex character, and the error reports its offset
            // in the string.
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex at " + (2 * i));
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
