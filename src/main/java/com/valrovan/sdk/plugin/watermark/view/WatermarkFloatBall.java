/*
 * Shows a round, semi-transparent black label that the user can drag and tap. A touch listener
 * tracks each gesture from ACTION_DOWN. Movement beyond 8 dp on either axis switches the gesture
 * to dragging and moves the view with the finger. An ACTION_UP with no drag that comes within 300
 * ms runs the callback passed to setOnClick.
 */
package com.valrovan.sdk.plugin.watermark.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** 自绘悬浮球，无图片资源；单击触发回调，可拖动。 */
public class WatermarkFloatBall extends TextView {

    private static final int SIZE_DP = 48;
    /**
     * A press held this long or longer, without dragging, counts as neither a click nor a drag.
     */
    private static final int CLICK_DURATION_MS = 300;
    private static final int CLICK_THRESHOLD_DP = 8;

    /**
     * When null, taps do nothing.
     */
    private Runnable mClickCallback;

    public WatermarkFloatBall(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setText("水印");
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setGravity(Gravity.CENTER);
        int pad = dp(context, 6);
        setPadding(pad, pad, pad, pad);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0x99000000);
        setBackground(bg);

        int size = dp(context, SIZE_DP);
        // The minimum is 48 dp on each side, so the oval keeps at least that size around the short
        // label.
        setMinimumWidth(size);
        setMinimumHeight(size);

        setOnTouchListener(new TouchHandler(context));
    }

    public void setOnClick(Runnable callback) {
        mClickCallback = callback;
    }

    private void fireClick() {
        if (mClickCallback != null) {
            mClickCallback.run();
        }
    }

    private final class TouchHandler implements View.OnTouchListener {
        private final int mThreshold;
        private float mStartRawX;
        private float mStartRawY;
        /**
         * The view position at ACTION_DOWN; moves add the finger's total raw offset to it, so the
         * ball keeps its offset under the finger.
         */
        private float mViewX;
        private float mViewY;
        private long mStartTime;
        private boolean mDragging;

        TouchHandler(Context context) {
            mThreshold = dp(context, CLICK_THRESHOLD_DP);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because they do not shift as the view itself
                    // moves, unlike event.getX.
                    mStartRawX = event.getRawX();
                    mStartRawY = event.getRawY();
                    mViewX = v.getX();
                    mViewY = v.getY();
                    mDragging = false;
                    mStartTime = SystemClock.uptimeMillis();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mStartRawX;
                    float dy = event.getRawY() - mStartRawY;
                    if (Math.abs(dx) > mThreshold || Math.abs(dy) > mThreshold) {
                        // Once set, dragging stays on until the next ACTION_DOWN, even if the
                        // finger moves back inside the threshold.
                        mDragging = true;
                    }
                    if (mDragging) {
                        v.setX(mViewX + dx);
                        v.setY(mViewY + dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    long duration = SystemClock.uptimeMillis() - mStartTime;
                    // For example, a release after 250 ms that stayed inside the 8 dp box fires
                    // the callback, while one after 350 ms does not.
                    if (!mDragging && duration < CLICK_DURATION_MS) {
                        fireClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture is consumed and fires no click.
                    return true;
                default:
                    return false;
            }
        }
    }

    private static int dp(Context ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
