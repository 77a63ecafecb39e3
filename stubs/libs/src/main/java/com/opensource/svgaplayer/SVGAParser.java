/*
 * Stand-in for the SVGA player (SVGAPlayer-Android); not the library itself, and it renders no
 * animation: the view shows a plain placeholder colour for the play time and runs the callbacks.
 * Files are downloaded with the relocated OkHttp and cached by URL.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ln.okhttp3.OkHttpClient;
import com.ln.okhttp3.Request;
import com.ln.okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads files by URL (from the cache when there) on a worker thread; answers on the main thread. */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final ExecutorService sWorker = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "SVGAParser");
        t.setDaemon(true);
        return t;
    });
    private static final OkHttpClient sClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        init(context);
    }

    private void init(Context context) {
        if (context != null) {
            SVGACache.INSTANCE.onCreate(context.getApplicationContext());
        }
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        sWorker.execute(() -> {
            try {
                final SVGAVideoEntity entity = new SVGAVideoEntity(load(url.toString()));
                mainHandler.post(() -> callback.onComplete(entity));
            } catch (Exception e) {
                mainHandler.post(callback::onError);
            }
        });
    }

    private byte[] load(String url) throws IOException {
        File file = SVGACache.INSTANCE.cacheFile(SVGACache.INSTANCE.buildCacheKey(url));
        if (file != null && file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            byte[] data = response.body().bytes();
            if (file != null) {
                File tmp = new File(file.getPath() + ".tmp");
                try (FileOutputStream out = new FileOutputStream(tmp)) {
                    out.write(data);
                }
                tmp.renameTo(file);
            }
            return data;
        }
    }
}
