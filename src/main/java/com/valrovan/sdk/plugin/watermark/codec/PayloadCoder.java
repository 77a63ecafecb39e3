package com.valrovan.sdk.plugin.watermark.codec;

/**
 * 账号 uid 的编解码:取 uid 低 {@link #UID_BITS} 位,重复 {@link #REPEAT} 份,
 * 共 {@link #CODED_BITS} 格;解码时每一位做多数投票。
 */
final class PayloadCoder {
    private PayloadCoder() {}

    /** 编码的 uid 位数。 */
    static final int UID_BITS = 15;
    /** 重复份数。 */
    static final int REPEAT = 6;
    /** 编码格数(UID 位 × 重复份数)。 */
    static final int CODED_BITS = UID_BITS * REPEAT;

    /** 把 account 串编成 {@link #CODED_BITS} 个编码格位。 */
    static boolean[] encode(String account) {
        long uid = parseUid(account);
        boolean[] enc = new boolean[CODED_BITS];
        for (int copy = 0; copy < REPEAT; copy++) {
            for (int k = 0; k < UID_BITS; k++) {
                // Copy c holds uid bit k at index c*15+k, so the six copies sit back to back.
                // Decode must read this same layout.
                enc[copy * UID_BITS + k] = ((uid >>> k) & 1L) == 1L;
            }
        }
        return enc;
    }

    /**
     * 对 {@link #CODED_BITS} 个格位多数投票解出 uid。
     * 置信度 = {@code min(sync 置信, 全票一致的位数 / UID_BITS)};格数不足时返回空结果。
     */
    static DecodeResult decode(boolean[] bits, double syncConfidence) {
        if (bits == null || bits.length < CODED_BITS) {
            return new DecodeResult(null, 0);
        }
        long uid = 0;
        int unanimous = 0;
        for (int k = 0; k < UID_BITS; k++) {
            int ones = 0;
            for (int copy = 0; copy < REPEAT; copy++) {
                if (bits[copy * UID_BITS + k]) ones++;
            }
            // This is a strict majority, so at least 4 of 6 votes are needed. A 3-3 tie reads as
            // 0.
            if (ones * 2 > REPEAT) uid |= (1L << k);
            // 各份全票一致的位计数
            if (ones == 0 || ones == REPEAT) unanimous++;
        }
        // For example, 12 unanimous bits give 12/15 = 0.8, so with a sync confidence of 0.9 the
        // result is 0.8.
        return new DecodeResult(Long.toString(uid), Math.min(syncConfidence, unanimous / (double) UID_BITS));
    }

    /**
     * 把 account 解析成 uid:纯数字直接使用,否则取 hashCode 的低 15 位;空串为 0。
     */
    static long parseUid(String account) {
        if (account == null || account.isEmpty()) return 0L;
        try {
            return Long.parseLong(account.trim());
        } catch (NumberFormatException ignored) {
            // Numeric accounts keep their full value here, but encode writes only the low 15 bits
            // of either kind.
            return account.hashCode() & 0x7FFFL;
        }
    }
}
