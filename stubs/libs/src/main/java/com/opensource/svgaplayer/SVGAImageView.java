/*
 * Stand-in for the SVGA player (SVGAPlayer-Android); not the library itself, and it renders no
 * animation: the view shows a plain placeholder colour for the play time and runs the callbacks.
 * Files are downloaded with the relocated OkHttp and cached by URL.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** Shows a placeholder colour while "playing"; loops <= 0 repeats until stopped. */
public class SVGAImageView extends ImageView {

    private static final int PLACEHOLDER_COLOR = Color.rgb(0x33, 0x66, 0x99);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private int loops;
    private int playedLoops;
    private boolean animating;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            playedLoops++;
            if (loops > 0 && playedLoops >= loops) {
                stopAnimation(false);
            } else {
                if (callback != null) callback.onRepeat();
                handler.postDelayed(this, SVGAVideoEntity.LOOP_MILLIS);
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void startAnimation() {
        if (videoItem == null) {
            return;
        }
        handler.removeCallbacks(loopEnd);
        playedLoops = 0;
        animating = true;
        setBackgroundColor(PLACEHOLDER_COLOR);
        handler.postDelayed(loopEnd, SVGAVideoEntity.LOOP_MILLIS);
    }

    /** Stops playing and reports onFinished; clear also removes the placeholder. */
    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(loopEnd);
        if (clear) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        if (animating) {
            animating = false;
            if (callback != null) callback.onFinished();
        }
    }
}
