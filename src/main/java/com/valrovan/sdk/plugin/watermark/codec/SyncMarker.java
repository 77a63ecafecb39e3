/*
 * Finds the tile grid origin by trying each of the cell×cell candidate offsets. For each offset it
 * averages the luminance of every preamble-row cell over all tile copies in the image, then keeps
 * the offset where unmarked cells are brightest compared with marked ones. That winning gap,
 * divided by the unmarked background level, gives a contrast that does not depend on image
 * brightness. The contrast is scaled by minGapPerLevel into a confidence clipped to [0,1] and
 * returned in a Grid.
 */
package com.valrovan.sdk.plugin.watermark.codec;

/**
 * 前导格定位:在 {@code 0..cell-1} 的二维偏移上,把所有位砖副本里前导行各格的亮度
 * 取平均,"标为 0"与"标为 1"的格亮度差最大的那个偏移即网格原点。
 */
final class SyncMarker {

    /**
     * @return 网格原点、置信度(相对对比度 / minGapPerLevel,限制在 [0,1])和相对对比度
     */
    static Grid locate(int[] pixels, int stride, int rows,
                       int cell, int gridSize, int tile,
                       boolean[] preamble, double minGapPerLevel) {
        // Starting at negative infinity means the first offset is always taken, so an origin is
        // still returned when every gap is negative.
        double bestGap = Double.NEGATIVE_INFINITY;
        int bestOx = 0;
        int bestOy = 0;
        double bestBg = 1;

        for (int oy = 0; oy < cell; oy++) {
            for (int ox = 0; ox < cell; ox++) {
                double onAvg = 0, offAvg = 0;
                int onN = 0, offN = 0;
                for (int i = 0; i < gridSize; i++) {
                    double avg = WatermarkCodec.avgCellAcrossCopies(
                            pixels, stride, rows,
                            ox + i * cell, oy, cell, tile);
                    if (preamble[i]) { onAvg += avg; onN++; }
                    else             { offAvg += avg; offN++; }
                }
                // A class with no preamble entries averages to 0 rather than dividing by zero.
                onAvg = onN > 0 ? onAvg / onN : 0.0;
                offAvg = offN > 0 ? offAvg / offN : 0.0;
                double gap = offAvg - onAvg;
                // The strict comparison keeps the earliest offset in scan order (oy first, then
                // ox) when gaps tie.
                if (gap > bestGap) {
                    bestGap = gap;
                    bestOx = ox;
                    bestOy = oy;
                    bestBg = offAvg;
                }
            }
        }

        // The background is floored at 1 so a near-black unmarked area cannot inflate the ratio. A
        // gap of 3 over a background of 150 gives 0.02.
        double bg = bestBg > 1.0 ? bestBg : 1.0;
        double relContrast = bestGap / bg;          // 跟图像亮度无关
        double raw = minGapPerLevel > 0 ? relContrast / minGapPerLevel : 0d;
        double conf = raw < 0 ? 0 : (raw > 1 ? 1 : raw);
        return new Grid(bestOx, bestOy, conf, relContrast);
    }

    /** 定位结果。 */
    static final class Grid {
        final int ox;
        final int oy;
        final double confidence;
        final double relContrast;
        Grid(int ox, int oy, double confidence, double relContrast) {
            this.ox = ox;
            this.oy = oy;
            this.confidence = confidence;
            this.relContrast = relContrast;
        }
    }
}
