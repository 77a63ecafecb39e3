/*
 * Stand-in for the SVGA player (SVGAPlayer-Android); not the library itself, and it renders no
 * animation: the view shows a plain placeholder colour for the play time and runs the callbacks.
 * Files are downloaded with the relocated OkHttp and cached by URL.
 */
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

/** Disk cache of downloaded files, keyed by the MD5 of their URL. */
public class SVGACache {

    public static final SVGACache INSTANCE = new SVGACache();

    private volatile File cacheDir;

    private SVGACache() {
    }

    public void onCreate(Context context) {
        File dir = new File(context.getCacheDir(), "svga");
        dir.mkdirs();
        cacheDir = dir;
    }

    public String buildCacheKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String cacheKey) {
        File file = cacheFile(cacheKey);
        return file != null && file.isFile();
    }

    /** The file for this key, or null before onCreate. */
    public File cacheFile(String cacheKey) {
        return cacheDir == null ? null : new File(cacheDir, cacheKey + ".svga");
    }
}
