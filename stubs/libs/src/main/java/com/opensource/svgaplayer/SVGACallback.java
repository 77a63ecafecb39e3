/*
 * Stand-in for the SVGA player (SVGAPlayer-Android); not the library itself, and it renders no
 * animation: the view shows a plain placeholder colour for the play time and runs the callbacks.
 * Files are downloaded with the relocated OkHttp and cached by URL.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
