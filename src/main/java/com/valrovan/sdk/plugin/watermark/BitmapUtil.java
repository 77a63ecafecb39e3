/*
 * Converts between the codec's tile image and Android bitmaps in both directions, using ARGB_8888
 * pixel arrays laid out row by row with a stride equal to the width.
 */
package com.valrovan.sdk.plugin.watermark;

import android.graphics.Bitmap;

import com.valrovan.sdk.plugin.watermark.codec.TileImage;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    public static Bitmap toAndroidBitmap(TileImage t) {
        return Bitmap.createBitmap(t.pixels, t.width, t.height, Bitmap.Config.ARGB_8888);
    }

    /** 读取位图的 ARGB 像素数组，供 {@code WatermarkCodec.decode}。 */
    public static int[] toPixels(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }
}
