/*
 * Carries a tile of ARGB pixels in a row-major int array, with pixel (x, y) at index y * width +
 * x. The constructor keeps the given array as it is.
 */
package com.valrovan.sdk.plugin.watermark.codec;

/**
 * 平台中立的像素瓦片：ARGB 像素按行存放，行跨度 = width。
 */
public final class TileImage {
    public final int[] pixels;
    public final int width;
    public final int height;

    public TileImage(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }
}
