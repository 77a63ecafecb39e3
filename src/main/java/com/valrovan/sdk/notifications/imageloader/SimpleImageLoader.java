/*
 * Loads images into ImageViews. A resource id is set at once; a url is downloaded and decoded on a
 * three-thread pool, and the bitmap is set from a main-thread post. A WeakHashMap keyed by
 * ImageView holds each view's pending Future and is guarded by locking the map itself. A new
 * request or cancelTask therefore drops the old load, and a stale result is never applied.
 */
package com.valrovan.sdk.notifications.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.valrovan.sdk.notifications.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 弹窗用的简单图片加载：后台线程下载解码，主线程设置；任务按 ImageView 记录以便取消。
 * 进程内单例，shutdown 之后 get 会重新创建。
 */
public class SimpleImageLoader {

    private static SimpleImageLoader instance;

    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an entry go once its ImageView is garbage collected.
     */
    private final Map<ImageView, Future<?>> tasks = new WeakHashMap<>();

    /**
     * The context is not used; the same instance serves every caller until shutdown.
     */
    public static synchronized SimpleImageLoader get(Context context) {
        if (instance == null) {
            instance = new SimpleImageLoader();
        }
        return instance;
    }

    private SimpleImageLoader() {
    }

    /**
     * @param source 图片 url（String）或 drawable 资源 id（Integer）
     */
    public void displayImage(Context context, Object source, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Cancelled for every source, so a slow earlier download cannot later overwrite a resource
        // image or a newer url.
        cancelTask(imageView);
        if (source instanceof Integer) {
            // Resource id 0 leaves the view unchanged.
            if ((Integer) source != 0) {
                imageView.setImageResource((Integer) source);
            }
            return;
        }
        if (!(source instanceof String) || ((String) source).isEmpty()) {
            return;
        }
        final String url = (String) source;
        // Submit and put run under the same lock the main-thread check takes, so the check cannot
        // run before this view's Future is recorded.
        synchronized (tasks) {
            // A one-element array lets the inner runnable refer to its own Future, which exists
            // only after submit returns.
            final Future<?>[] self = new Future<?>[1];
            self[0] = executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (tasks) {
                                // 已取消或已被新的任务替换
                                if (tasks.get(imageView) != self[0] || self[0].isCancelled()) {
                                    return;
                                }
                                // The entry is removed when the result is applied; a null bitmap
                                // from a failed download leaves the current image.
                                tasks.remove(imageView);
                            }
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
            tasks.put(imageView, self[0]);
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits up to 10 s and each read up to 15 s.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream gives null for data that is not a decodable image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, timeouts included, is logged and yields null.
            LogUtil.e("图片加载失败: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void cancelTask(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        synchronized (tasks) {
            Future<?> future = tasks.remove(imageView);
            if (future != null) {
                // cancel(true) interrupts a running download; if it still finishes, the
                // isCancelled check drops its result.
                future.cancel(true);
            }
        }
    }

    public void shutdown() {
        synchronized (SimpleImageLoader.class) {
            // Only the current instance clears the static field, so the next get builds a new
            // loader.
            if (instance == this) {
                instance = null;
            }
        }
        synchronized (tasks) {
            tasks.clear();
        }
        // Interrupts running downloads; this executor takes no new tasks afterwards, so later
        // displayImage calls on this instance would be rejected.
        executor.shutdownNow();
    }
}
