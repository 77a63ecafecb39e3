/*
 * Stand-in for the SVGA player (SVGAPlayer-Android); not the library itself, and it renders no
 * animation: the view shows a plain placeholder colour for the play time and runs the callbacks.
 * Files are downloaded with the relocated OkHttp and cached by URL.
 */
package com.opensource.svgaplayer;

/** The downloaded file; this stand-in does not decode it and gives every file one size and play time. */
public class SVGAVideoEntity {

    static final long LOOP_MILLIS = 1000L;

    private final byte[] data;
    private final SVGARect videoSize = new SVGARect(750, 750);

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }
}
