/*
 * Runs one 60-second SMS resend countdown that ticks once a second. It lives in a process-wide
 * singleton, so the countdown outlasts the screen that started it. The timer writes the remaining
 * time and the finished flag into fields that a rebuilt screen can read through getTimeLeft and
 * isFinished, and it forwards ticks to whichever listener was set last.
 */
package com.valrovan.official.logic;

import android.os.CountDownTimer;

/**
 * 短信验证码重发倒计时（60秒），单例，界面重建后可重新挂监听
 */
public class SmsCountdownManager {

    private static final long TOTAL_MS = 60 * 1000L;
    private static final long INTERVAL_MS = 1000L;

    private static SmsCountdownManager sInstance;

    private CountDownTimer mTimer;
    private CountdownListener mListener;
    /**
     * Milliseconds left, e.g. 42000 after about 18 ticks, and 0 when idle.
     */
    private long mTimeLeft = 0;
    /**
     * True while idle; start clears it, and the timer's onFinish or reset sets it again.
     */
    private boolean mFinished = true;

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static synchronized SmsCountdownManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmsCountdownManager();
        }
        return sInstance;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public long getTimeLeft() {
        return mTimeLeft;
    }

    /**
     * Replaces any earlier listener rather than adding one; pass null when a screen goes away so
     * the timer stops calling into it.
     */
    public void setCountdownListener(CountdownListener listener) {
        mListener = listener;
    }

    public void start() {
        // Cancels any running timer first, so a second start restarts from 60 s instead of running
        // two timers.
        reset();
        mFinished = false;
        mTimeLeft = TOTAL_MS;
        mTimer = new CountDownTimer(TOTAL_MS, INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stored before the listener is called, so a listener set later can restore its
                // display from getTimeLeft.
                mTimeLeft = millisUntilFinished;
                if (mListener != null) {
                    mListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                mTimeLeft = 0;
                mFinished = true;
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        };
        mTimer.start();
    }

    /**
     * 停止倒计时，不回调 onFinish
     */
    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimeLeft = 0;
        mFinished = true;
    }
}
