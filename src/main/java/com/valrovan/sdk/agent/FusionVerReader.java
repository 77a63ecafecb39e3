package com.valrovan.sdk.agent;

import android.content.Context;

import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * 从 APK 注释（zip 中央目录结尾的 comment）读取渠道包写入的 ln_fusion_ver。
 * 注释为 properties 格式文本，例如 "ln_fusion_ver=1001"。
 */
public class FusionVerReader {

    private static final String KEY = "ln_fusion_ver";

    /**
     * Returns current when the APK cannot be read, has no comment or the comment has no
     * non-empty ln_fusion_ver.
     */
    public static String getFusionVerFromComment(Context context, String current) {
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getPackageCodePath());
            String comment = apk.getComment();
            if (comment == null || comment.trim().isEmpty()) {
                return current;
            }
            Properties properties = new Properties();
            properties.load(new StringReader(comment));
            String ver = properties.getProperty(KEY, "").trim();
            return ver.isEmpty() ? current : ver;
        } catch (Exception e) {
            return current;
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
