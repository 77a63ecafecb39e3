/*
 * Stand-in for the SVGA player (SVGAPlayer-Android); not the library itself, and it renders no
 * animation: the view shows a plain placeholder colour for the play time and runs the callbacks.
 * Files are downloaded with the relocated OkHttp and cached by URL.
 */
package com.opensource.svgaplayer;

public class SVGARect {

    private final double width;
    private final double height;

    public SVGARect(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
