/*
 * Encodes an account into a tile and lays the tile, repeated, as a black alpha mark over a
 * synthetic screen whose gray level varies. It expects decode to return the account's fingerprint,
 * and expects a flat gray frame and a 95×95 frame to give no account.
 */
package com.valrovan.sdk.plugin.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrovan.sdk.plugin.watermark.codec.DecodeResult;
import com.valrovan.sdk.plugin.watermark.codec.TileImage;
import com.valrovan.sdk.plugin.watermark.codec.WatermarkCodec;

import org.junit.Test;

/** Plain-JVM codec round trip: account → tile → composited screen → account code. */
public class WatermarkCodecTest {

    @Test
    public void tileOnScreenDecodesToAccountCode() {
        TileImage t = WatermarkCodec.encode("1234567");
        int w = 540, h = 960;
        int[] screen = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // bg stays between 100 and 199 and changes from pixel to pixel.
                int bg = 100 + (x * 7 + y * 3) % 100;             // a busy, non-flat screen
                int a = t.pixels[(y % t.height) * t.width + x % t.width] >>> 24;
                // Blends black over bg with rounding: for bg 150 and alpha 10, (150·245+127)/255 =
                // 36877/255, giving 144.
                int v = (bg * (255 - a) + 127) / 255;             // black mark over the screen
                screen[y * w + x] = 0xFF000000 | v << 16 | v << 8 | v;
            }
        }
        DecodeResult r = WatermarkCodec.decode(screen, w, h);
        // The decoded account is the fingerprint of the uid, not the uid itself; the next line
        // pins its value for "1234567".
        assertEquals(String.valueOf(WatermarkCodec.uidFingerprint("1234567")), r.account);
        assertEquals("22151", r.account);

        int[] plain = new int[w * h];
        for (int i = 0; i < plain.length; i++) plain[i] = 0xFF808080;
        assertNull(WatermarkCodec.decode(plain, w, h).account);
        // The same screen decoded as a 95×95 frame gives no account.
        assertNull(WatermarkCodec.decode(screen, 95, 95).account);
    }
}
