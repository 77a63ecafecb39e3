/*
 * Counts foreground seconds on a main-thread Handler, using one self-reposting Runnable and static
 * state. start resets the state and arms the timer, pause stops the ticks but keeps the partial
 * count, resume re-arms it, and exit clears everything. Each time the count reaches the interval,
 * the listener receives it and counting starts over.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 在线时长计时：前台每秒计一次，累计满 interval 秒回调一次 uploadTime（暂停期间不计时）
 */
public class OnlineTimeTask {

    public interface TimeoutListener {
        void uploadTime(long seconds);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static TimeoutListener sListener;
    private static long sInterval;
    private static long sSeconds;
    private static boolean sPaused;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            sSeconds++;
            // With an interval of 60, the sixtieth tick calls uploadTime(60) and resets the count
            // to 0.
            if (sSeconds >= sInterval) {
                long seconds = sSeconds;
                sSeconds = 0;
                if (sListener != null) {
                    sListener.uploadTime(seconds);
                }
            }
            // Rescheduling stops once exit has cleared the listener or pause has run.
            if (sListener != null && !sPaused) {
                HANDLER.postDelayed(this, 1000);
            }
        }
    };

    /**
     * A new start replaces the running timer. An interval of 0 or less starts nothing.
     */
    public static void start(Activity activity, long interval, TimeoutListener listener) {
        exit();
        if (interval <= 0 || listener == null) {
            return;
        }
        sInterval = interval;
        sListener = listener;
        sPaused = false;
        HANDLER.postDelayed(TICK, 1000);
    }

    public static void pause() {
        sPaused = true;
        HANDLER.removeCallbacks(TICK);
    }

    public static void resume() {
        if (sListener == null || !sPaused) {
            return;
        }
        sPaused = false;
        // Removing first keeps a second TICK from being queued beside one that is already pending.
        HANDLER.removeCallbacks(TICK);
        HANDLER.postDelayed(TICK, 1000);
    }

    public static void exit() {
        HANDLER.removeCallbacks(TICK);
        sListener = null;
        sSeconds = 0;
        sPaused = false;
    }
}
