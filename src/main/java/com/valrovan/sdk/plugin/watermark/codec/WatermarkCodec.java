/*
 * Encoding draws one transparent 96×96 tile of 8-pixel cells in a 12×12 grid. Row 0 holds the
 * preamble as translucent black squares, and rows 1–11 carry PayloadCoder's 90 coded bits in
 * row-major order. Decoding runs in the reverse order. SyncMarker finds the origin using
 * avgCellAcrossCopies. Each full tile from that origin is then sampled and normalized by the
 * average of its unmarked row-0 cells. Each coded cell's samples are merged by weighted median and
 * thresholded, and PayloadCoder takes the majority vote.
 */
package com.valrovan.sdk.plugin.watermark.codec;

import java.util.Arrays;

/**
 * 盲水印的编码与解码核心,平台中立:编码产出 {@link TileImage},解码接收像素与宽高。
 */
public final class WatermarkCodec {
    private WatermarkCodec() {}

    /**
     * Decode also passes DEFAULT_ALPHA/255 (about 0.043) as the relative contrast that counts as
     * full sync confidence.
     */
    public static final int DEFAULT_ALPHA = 11;

    static final int CELL = 8;
    static final int GRID = 12;
    static final int TILE = CELL * GRID;
    /** 画面中心处位砖的最小权重。 */
    static final float CENTER_MIN_W = 0.3F;

    /**
     * There is one entry per column of row 0, six true and six false, so SyncMarker always has
     * both marked and unmarked cells to compare.
     */
    static final boolean[] PREAMBLE = {
            true, false, true, false, true, true, false, true, false, false, true, false,
    };

    public static TileImage encode(String account) {
        return encode(account, DEFAULT_ALPHA);
    }

    public static TileImage encode(String account, int alpha) {
        // Clamping keeps alpha within one byte, so alpha << 24 sets only the alpha channel.
        if (alpha < 1) alpha = 1;
        else if (alpha > 255) alpha = 255;

        boolean[] enc = PayloadCoder.encode(account);

        // New int arrays are all zero, which is fully transparent, so cells for 0 bits leave the
        // image unchanged.
        int[] pixels = new int[TILE * TILE];
        // 第 0 行画前导格;其余各行按顺序画编码格。
        for (int i = 0; i < GRID; i++) {
            if (PREAMBLE[i]) fillCell(pixels, i, 0, alpha);
        }
        int bitIndex = 0;
        for (int v = 1; v < GRID; v++) {
            for (int hx = 0; hx < GRID; hx++) {
                // Rows 1–11 hold 132 cells but only 90 bits. The short-circuit stops bitIndex at
                // 90, so the last 42 cells stay empty.
                boolean bit = bitIndex < enc.length && enc[bitIndex++];
                if (bit) fillCell(pixels, hx, v, alpha);
            }
        }
        return new TileImage(pixels, TILE, TILE);
    }

    private static void fillCell(int[] pixels, int cellX, int cellY, int alpha) {
        int argb = alpha << 24;            // 黑色,透明度为 alpha。
        int x0 = cellX * CELL;
        int y0 = cellY * CELL;
        for (int v = y0; v < y0 + CELL; v++) {
            int row = v * TILE;
            for (int u = x0; u < x0 + CELL; u++) pixels[row + u] = argb;
        }
    }

    /**
     * 测试/工具辅助:返回 account 对应的 15 位 uid 指纹。
     */
    public static long uidFingerprint(String account) {
        // A numeric account returns its full value from parseUid, so the mask is needed: "40000"
        // gives 40000 & 0x7FFF = 7232, the same 15 bits encode writes.
        return PayloadCoder.parseUid(account) & 0x7FFFL;
    }

    /**
     * 解码收据。
     *
     * <ol>
     *   <li>{@link SyncMarker#locate} 找网格原点</li>
     *   <li>逐位砖逐格采样:取格中心 ±2 的 4×4 块亮度</li>
     *   <li>除以该位砖第 0 行非前导格的平均亮度做归一化</li>
     *   <li>每格对所有位砖的采样取加权中位数</li>
     *   <li>与阈值比较得到各格的 1/0,再交给 {@link PayloadCoder} 投票</li>
     * </ol>
     */
    public static DecodeResult decode(int[] pixels, int w, int h) {
        // The image has to hold at least one complete 96×96 tile.
        if (pixels == null || w < TILE || h < TILE) return new DecodeResult(null, 0);

        // With minGapPerLevel at 11/255, a relative contrast of 0.043 or more gives sync
        // confidence 1.
        SyncMarker.Grid g = SyncMarker.locate(
                pixels, w, h, CELL, GRID, TILE, PREAMBLE, DEFAULT_ALPHA / 255.0);
        double relC = g.relContrast;
        // Below the minimum, no account is reported, but the sync confidence and origin are kept
        // for diagnostics.
        if (g.confidence < MIN_SYNC_CONF) {
            DecodeResult none = new DecodeResult(null, g.confidence);
            none.syncOx = g.ox;
            none.syncOy = g.oy;
            none.relContrast = relC;
            return none;
        }

        float cx = w * 0.5f;
        float cy = h * 0.5f;
        // maxR is the distance from the centre to a corner, so r below ends up in [0,1].
        float maxR = (float) Math.sqrt(cx * cx + cy * cy);

        // 每个编码格最多 (w/TILE+2)(h/TILE+2) 个采样。
        int cols = w / TILE + 2;
        // The origin is below CELL, so each axis fits at most w/TILE or h/TILE full tiles. The +2
        // is headroom, and this product limits each cell's sample arrays.
        int rows = h / TILE + 2;
        int maxSamples = cols * rows;
        double[][] samples = new double[PayloadCoder.CODED_BITS][maxSamples];
        double[][] weights = new double[PayloadCoder.CODED_BITS][maxSamples];
        int[] sampleCount = new int[PayloadCoder.CODED_BITS];

        int tilesX = 0;
        int tilesY = 0;

        // Only tiles that lie wholly inside the image are sampled, so partial strips at the right
        // and bottom edges are ignored.
        for (int y0 = g.oy; y0 + TILE <= h; y0 += TILE) {
            int rowTiles = 0;
            for (int x0 = g.ox; x0 + TILE <= w; x0 += TILE) {
                // 第 0 行非前导格的平均亮度作为参考亮度,过暗的位砖跳过。
                double ref = offPreambleAvg(pixels, w, h, x0, y0);
                // A reference below 1 means the unmarked cells are black or could not be sampled,
                // so dividing by it would be meaningless.
                if (ref < 1.0) continue;
                rowTiles++;

                // 位砖中心离画面中心越远,权重越大。
                float tcx = x0 + TILE * 0.5f;
                float tcy = y0 + TILE * 0.5f;
                float dx = tcx - cx;
                float dy = tcy - cy;
                float r = (float) Math.sqrt(dx * dx + dy * dy) / maxR;
                if (r > 1f) r = 1f;
                // The weight ranges from 0.3 for a tile at the centre to 1.0 for a tile at a
                // corner.
                double wgt = r * 0.7f + CENTER_MIN_W;

                int bit = 0;
                // bit also advances for skipped cells, because continue still runs hx++ and bit++.
                // This keeps each sample on the same coded-bit index that encode used.
                for (int v = 1; v < GRID && bit < PayloadCoder.CODED_BITS; v++) {
                    for (int hx = 0; hx < GRID && bit < PayloadCoder.CODED_BITS; hx++, bit++) {
                        int avg = sampleCell(pixels, w, h,
                                x0 + hx * CELL, y0 + v * CELL);
                        if (avg < 0) continue;
                        if (sampleCount[bit] >= maxSamples) continue;
                        // An unmarked cell gives about 1.0 here, and a cell darkened by the mark
                        // gives less.
                        samples[bit][sampleCount[bit]] = avg / ref;
                        weights[bit][sampleCount[bit]] = wgt;
                        sampleCount[bit]++;
                    }
                }
            }
            // tilesX ends up holding the count from the last row that had any usable tile.
            if (rowTiles > 0) {
                tilesX = rowTiles;
                tilesY++;
            }
        }

        double[] norm = new double[PayloadCoder.CODED_BITS];
        int totalBits = 0;
        for (int i = 0; i < PayloadCoder.CODED_BITS; i++) {
            // A cell with no samples is treated as unmarked, since 1.0 is never below the
            // threshold.
            if (sampleCount[i] == 0) {
                norm[i] = 1.0;
                continue;
            }
            norm[i] = weightedMedian(samples[i], weights[i], sampleCount[i]);
            totalBits++;
        }

        // 阈值随前导对比度下调,对比度限制在 [0, 0.5]。
        double rel = relC < 0 ? 0 : (relC > 0.5 ? 0.5 : relC);
        // The threshold sits halfway between unmarked (1.0) and marked (1 − rel). For example,
        // relC 0.04 gives 0.98, and any relC of 0.5 or more gives 0.75.
        double threshold = 1.0 - rel / 2.0;
        boolean[] bits = new boolean[PayloadCoder.CODED_BITS];
        int onesCount = 0;
        for (int i = 0; i < PayloadCoder.CODED_BITS; i++) {
            bits[i] = norm[i] < threshold;
            if (bits[i]) onesCount++;
        }

        // The result's confidence is the smaller of the sync confidence and the share of unanimous
        // bits.
        DecodeResult res = PayloadCoder.decode(bits, g.confidence);
        res.syncOx = g.ox;
        res.syncOy = g.oy;
        res.relContrast = relC;
        res.tilesX = tilesX;
        res.tilesY = tilesY;
        res.rawOnes = onesCount;
        res.rawTotal = totalBits;
        return res;
    }

    /** 继续解码所需的最低定位置信度。 */
    private static final double MIN_SYNC_CONF = 0.18;

    /** 位砖第 0 行非前导格的平均亮度;没有可采样的格时为 0。 */
    private static double offPreambleAvg(int[] pixels, int w, int h, int x0, int y0) {
        long sum = 0;
        int n = 0;
        for (int i = 0; i < GRID; i++) {
            if (PREAMBLE[i]) continue;
            int avg = sampleCell(pixels, w, h, x0 + i * CELL, y0);
            if (avg < 0) continue;
            sum += avg;
            n++;
        }
        // A result of 0 makes the decode loop skip the tile, because it is below 1.
        return n == 0 ? 0 : (double) sum / n;
    }

    /** 格中心 ±2 的 4×4 块亮度均值;越界时返回 {@code -1}。 */
    private static int sampleCell(int[] pixels, int w, int h, int cellX0, int cellY0) {
        // The block covers pixels 2–5 of the 8-pixel cell on each axis. It is rejected whole if
        // any part falls outside the image.
        int x0 = cellX0 + CELL / 2 - 2;
        int y0 = cellY0 + CELL / 2 - 2;
        if (x0 < 0 || y0 < 0 || x0 + 3 >= w || y0 + 3 >= h) return -1;
        int sum = 0;
        for (int v = 0; v < 4; v++) {
            int row = (y0 + v) * w;
            for (int hx = 0; hx < 4; hx++) sum += luma(pixels[row + x0 + hx]);
        }
        return sum / 16;
    }

    /** 从 (startX,startY) 起每隔 tile 的各个副本上,格中心 4×4 块的平均亮度。 */
    static double avgCellAcrossCopies(int[] pixels, int w, int h,
                                      int startX, int startY,
                                      int cell, int tile) {
        int cx = startX + cell / 2 - 2;
        int cy = startY + cell / 2 - 2;
        long sum = 0;
        long n = 0;
        // Only copies at or to the right of and below the start are visited, stepping by tile.
        // Blocks that run past the bottom or right edge are skipped.
        for (int ty = startY; ty + cell <= h; ty += tile) {
            int bcy = ty - startY + cy;
            if (bcy < 0 || bcy + 3 >= h) continue;
            int row = bcy * w;
            for (int tx = startX; tx + cell <= w; tx += tile) {
                int bcx = tx - startX + cx;
                if (bcx < 0 || bcx + 3 >= w) continue;
                for (int v = 0; v < 4; v++) {
                    int off = row + v * w + bcx;
                    for (int hx = 0; hx < 4; hx++) {
                        sum += luma(pixels[off + hx]);
                    }
                }
                // n counts pixels, 16 per block, so the result is a per-pixel mean.
                n += 16;
            }
        }
        return n == 0 ? 0 : (double) sum / n;
    }

    /**
     * Alpha is ignored, so only the colour channels of the composited pixel count.
     */
    private static int luma(int argb) {
        // 0.299R + 0.587G + 0.114B ≈ (299R + 587G + 114B) / 1000。
        return ((argb >> 16 & 0xFF) * 299
                + (argb >> 8 & 0xFF) * 587
                + (argb & 0xFF) * 114) / 1000;
    }

    /**
     * 加权中位数:取 {@code values} 的前 {@code count} 个值,{@code values[i]} 的权重为 {@code weights[i]}。
     */
    private static double weightedMedian(double[] values, double[] weights, int count) {
        // 把 (float 值的位, 下标) 打包成 long 排序。
        long[] keys = new long[count];
        double totalW = 0;
        for (int i = 0; i < count; i++) {
            // Every value is at least 0, since luma is non-negative and ref is at least 1.
            // Non-negative float bit patterns sort in value order, so sorting these longs sorts by
            // value. The low 32 bits keep the index and break ties.
            int vb = Float.floatToIntBits((float) values[i]);
            keys[i] = ((long) vb << 32) | (i & 0xFFFFFFFFL);
            totalW += weights[i];
        }
        Arrays.sort(keys);
        double half = totalW / 2;
        double acc = 0;
        for (int i = 0; i < count; i++) {
            int idx = (int) keys[i];
            acc += weights[idx];
            // Walking upward in value, the first value where the accumulated weight reaches half
            // the total is returned. For example, values 0.9, 1.0 and 1.1 with weights 0.3, 1.0
            // and 0.3 have half-total 0.8, reached at 1.0.
            if (acc >= half) return values[idx];
        }
        // This is a fallback for when rounding keeps acc from reaching half.
        return values[(int) keys[count - 1]];
    }
}
