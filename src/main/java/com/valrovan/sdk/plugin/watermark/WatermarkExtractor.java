/*
 * Decodes a watermark from an image or screen recording the user picked, off the UI thread, and
 * passes one bitmap to WatermarkController.decodeAndShow. extract starts a worker thread that
 * branches on the MIME type. Images are decoded in two passes, downsampled by a power of two so
 * the long edge is at most MAX_DIM. Videos are sampled at VIDEO_FRAMES time points, each frame's
 * luma is summed per pixel into one array, and the sums are averaged into a gray bitmap. The
 * Activity is held only through a WeakReference and checked again before each use, and failures
 * are shown as toasts posted to the UI thread.
 */
package com.valrovan.sdk.plugin.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Toast;

import com.valrovan.sdk.common.core.utils.LogUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * One-shot 解码外部图片/视频 → {@link WatermarkController#decodeAndShow}。
 * <p>图片：直接解码。视频：均匀抽 {@link #VIDEO_FRAMES} 帧做逐像素亮度平均，再把平均后的灰度图交给解码。
 */
public final class WatermarkExtractor {

    private static final String TAG = "WatermarkExtractor";

    /**
     * Number of sampled frames; with 8 samples the step between sample times is 0.9/7 of the
     * duration, about 12.9%.
     */
    private static final int VIDEO_FRAMES = 8;
    /**
     * Longest edge allowed for decoded images and video frames; anything larger is halved
     * repeatedly until it fits.
     */
    private static final int MAX_DIM = 4096;

    private WatermarkExtractor() {}

    /**
     * 异步解码。视频类型按 MIME 自动走逐帧平均。
     * @param activityRef 用于读 ContentResolver + 回主线程 toast
     * @param uri         待解码图片/视频 Uri
     */
    public static void extract(WeakReference<Activity> activityRef, Uri uri) {
        if (uri == null) {
            return;
        }
        // The type lookup and decoding run on a thread named wm-extract, so extract returns at
        // once; the weak reference is checked again inside because the Activity may be gone by the
        // time the thread runs.
        new Thread(() -> {
            Activity a = activityRef.get();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                return;
            }
            String type = a.getContentResolver().getType(uri);
            // A null MIME type, or any type not starting with video/, takes the image path.
            if (type != null && type.startsWith("video/")) {
                extractFromVideo(activityRef, uri);
            } else {
                extractFromImage(activityRef, uri);
            }
        }, "wm-extract").start();
    }

    private static void extractFromImage(WeakReference<Activity> activityRef, Uri uri) {
        Activity a = activityRef.get();
        if (a == null) {
            return;
        }
        Bitmap bmp = decodeImage(a, uri);
        if (bmp == null) {
            toastUi(activityRef, "无法解码图片");
            return;
        }
        WatermarkController.get().decodeAndShow(bmp);
    }

    /** 均匀抽帧 → 逐像素亮度平均成一张再解码。 */
    private static void extractFromVideo(WeakReference<Activity> activityRef, Uri uri) {
        // The progress toast is posted before the Activity check; toastUi itself returns quietly
        // if the Activity is gone.
        toastUi(activityRef, "正在解析录屏…");
        Activity a = activityRef.get();
        if (a == null) {
            return;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(a, uri);
            String durStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration becomes 0 and is rejected just below; a non-numeric value throws
            // NumberFormatException, which the outer catch turns into a toast.
            long durMs = durStr == null ? 0 : Long.parseLong(durStr);
            if (durMs <= 0) {
                toastUi(activityRef, "无法读取视频时长");
                return;
            }
            // accum is sized from the first frame that decodes; w, h and used stay 0 until then.
            int[] accum = null;
            int w = 0;
            int h = 0;
            int used = 0;
            for (int i = 0; i < VIDEO_FRAMES; i++) {
                // 从时长 10% 处起到结尾均匀取样
                long tMs = (long) (durMs * (0.1 + 0.9 * i / (VIDEO_FRAMES - 1)));
                Bitmap frame = mmr.getFrameAtTime(tMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    // If OPTION_CLOSEST returns null, the nearest sync frame is tried instead; a
                    // frame that is still null is skipped and does not count.
                    frame = mmr.getFrameAtTime(tMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
                if (frame == null) {
                    continue;
                }
                Bitmap scaled = scaleIfNeeded(frame, MAX_DIM);
                if (accum == null) {
                    w = scaled.getWidth();
                    h = scaled.getHeight();
                    accum = new int[w * h];
                }
                // A frame whose scaled size differs from the first frame is not added, because
                // accum indexes pixels by position; it is still recycled but not counted in used.
                if (scaled.getWidth() == w && scaled.getHeight() == h) {
                    accumulateLuma(scaled, accum);
                    used++;
                }
                scaled.recycle();
                // When no scaling happened, scaled and frame are the same object, so it is
                // recycled only once.
                if (scaled != frame) {
                    frame.recycle();
                }
            }
            if (used == 0) {
                toastUi(activityRef, "视频抽帧失败");
                return;
            }
            // The average divides by used, not VIDEO_FRAMES, so skipped frames do not darken the
            // result.
            WatermarkController.get().decodeAndShow(buildGrayBitmap(accum, used, w, h));
        } catch (Exception e) {
            LogUtil.e(TAG, "video extract failed " + e);
            toastUi(activityRef, "提取失败: " + e.getMessage());
        } finally {
            // release runs on every path, including the early returns for a bad duration or no
            // usable frames.
            try {
                mmr.release();
            } catch (Exception ignored) {
                // ignore
            }
        }
    }

    /** 计算使长边不超过 maxDim 的 2 的幂采样率。 */
    static int computeSampleSize(int w, int h, int maxDim) {
        // A non-positive maxDim, or both dimensions non-positive (BitmapFactory reports -1 when
        // bounds could not be read), gives sample 1, meaning no downsampling.
        if (maxDim <= 0 || (w <= 0 && h <= 0)) {
            return 1;
        }
        int longEdge = Math.max(w, h);
        int sample = 1;
        // Example: 5000x3000 with maxDim 4096 gives 5000/1 > 4096, so sample becomes 2, and 5000/2
        // = 2500 ends the loop.
        while (longEdge / sample > maxDim) {
            sample *= 2;
        }
        return sample;
    }

    /** 图片解码：两遍，先读尺寸，再按 inSampleSize 下采样。 */
    private static Bitmap decodeImage(Context ctx, Uri uri) {
        InputStream in = null;
        try {
            in = ctx.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
            // allocated; this pass consumes the stream, so it is closed and opened again for the
            // real decode.
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            int sample = computeSampleSize(bounds.outWidth, bounds.outHeight, MAX_DIM);
            in = ctx.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            // decodeStream returns null for data it cannot decode, which extractFromImage reports
            // with a toast.
            Bitmap bmp = BitmapFactory.decodeStream(in, null, decode);
            return bmp;
        } catch (OutOfMemoryError oom) {
            LogUtil.e(TAG, "decodeImage OOM " + oom);
            return null;
        } catch (Exception e) {
            LogUtil.e(TAG, "decodeImage failed " + e);
            return null;
        } finally {
            // Closes whichever stream was opened last, both on success and on every failure path.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
    }

    private static Bitmap scaleIfNeeded(Bitmap src, int maxDim) {
        int sample = computeSampleSize(src.getWidth(), src.getHeight(), maxDim);
        if (sample <= 1) {
            return src;
        }
        // Both sides are divided by the same power of two and truncated, e.g. 4100x2000 with
        // sample 2 becomes 2050x1000; filtering is off.
        return Bitmap.createScaledBitmap(src, src.getWidth() / sample, src.getHeight() / sample, false);
    }

    private static void accumulateLuma(Bitmap bmp, int[] accum) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int r = (px[i] >> 16) & 0xff;
            int g = (px[i] >> 8) & 0xff;
            int b = px[i] & 0xff;
            // Integer BT.601 weights that sum to 1000 give a luma of 0..255 and ignore alpha; pure
            // red 0xFF0000 adds 255*299/1000 = 76, and 8 frames add at most 2040 per pixel.
            accum[i] += (r * 299 + g * 587 + b * 114) / 1000;
        }
    }

    private static Bitmap buildGrayBitmap(int[] accum, int frames, int w, int h) {
        int[] px = new int[accum.length];
        for (int i = 0; i < accum.length; i++) {
            int v = accum[i] / frames;
            // The per-pixel average v (0..255) goes into red, green and blue with full alpha; a
            // sum of 400 over 8 frames gives v=50, pixel 0xFF323232.
            px[i] = 0xff000000 | (v << 16) | (v << 8) | v;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static void toastUi(WeakReference<Activity> ref, String msg) {
        Activity a = ref.get();
        if (a == null) {
            return;
        }
        // The Activity is checked again on the UI thread because it may finish between posting and
        // running.
        a.runOnUiThread(() -> {
            Activity cur = ref.get();
            if (cur == null || cur.isFinishing() || cur.isDestroyed()) {
                return;
            }
            Toast.makeText(cur, msg, Toast.LENGTH_SHORT).show();
        });
    }
}
