package com.valrovan.sdk.plugin.watermark.codec;

/**
 * 解码结果。{@code account} 为 {@code null} 表示没有认出水印;非空时即解出的账号 uid。
 *
 * <p>{@code confidence} 被限制在 [0,1]。其余字段仅供调试/诊断。
 */
public final class DecodeResult {
    /** 解出的账号 uid;{@code null} = 没认出水印。 */
    public final String account;
    /** [0,1] 置信度。 */
    public final double confidence;

    // --- 调试/诊断字段 ---
    /** 定位到的网格原点 X。 */
    public int syncOx;
    /** 定位到的网格原点 Y。 */
    public int syncOy;
    /** 前导格的相对对比度。 */
    public double relContrast;
    /** 每行解码到的位砖数(取最后一个有效行)。 */
    public int tilesX;
    /** 有有效位砖的行数。 */
    public int tilesY;
    /** 判为 1 的编码格数。 */
    public int rawOnes;
    /** 有采样的编码格数。 */
    public int rawTotal;

    public DecodeResult(String account, double confidence) {
        this.account = account;
        // Out-of-range values are clamped rather than rejected: a raw 1.4 is stored as 1 and -0.2
        // is stored as 0.
        if (confidence < 0) confidence = 0;
        else if (confidence > 1) confidence = 1;
        this.confidence = confidence;
    }
}
