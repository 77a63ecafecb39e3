/*
 * Covers the view with a repeated string, rotated -30 degrees about the view center, with each
 * copy drawn as a white stroke and then a black fill at the same alpha. configure clamps and
 * stores the settings and invalidates; onDraw reads them to size the paint and the grid spacing.
 */
package com.valrovan.sdk.plugin.watermark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 文字明水印铺满视图：黑字白描边，斜向铺满。
 * 不处理点击事件，所有点击穿透到下层。
 */
public class VisibleWatermarkView extends View {

    private float mAlpha = 0.5f;
    private int mDensity = 3;
    private float mTextSize = 36f;
    private String mText = "";

    private final Paint mPaint;

    public VisibleWatermarkView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 设置明水印参数。
     * @param alpha 0~1
     * @param density 至少为 1，越大铺越稀疏
     * @param textSize 文字字号(px)
     * @param text 铺满的文字
     */
    public void configure(float alpha, int density, float textSize, String text) {
        mAlpha = clamp(alpha, 0f, 1f);
        mDensity = Math.max(1, density);
        mTextSize = Math.max(1f, textSize);
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty string, the default and what null becomes in configure, draws nothing.
        if (mText.isEmpty()) return;
        int w = getWidth();
        int h = getHeight();
        // Truncates: the default 0.5 gives 127.
        int alpha = (int) (mAlpha * 255);

        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // The stroke is 12% of the text size, for example 4.32 px at the default 36.
        mPaint.setStrokeWidth(mTextSize * 0.12f);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        // 密度越大，间距越大
        float stepX = Math.max(100f * mDensity, mPaint.measureText(mText) + 40f * mDensity);
        float stepY = 120f * mDensity;

        canvas.save();
        // 斜向铺满
        canvas.rotate(-30f, w / 2f, h / 2f);
        // The loops span -w..2w by -h..2h so that the rotated grid still reaches every corner of
        // the view.
        for (float y = -h; y < h * 2f; y += stepY) {
            for (float x = -w; x < w * 2f; x += stepX) {
                // 白描边
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(0xFFFFFFFF);
                mPaint.setAlpha(alpha);
                canvas.drawText(mText, x, y, mPaint);
                // 黑填充
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(0xFF000000);
                mPaint.setAlpha(alpha);
                canvas.drawText(mText, x, y, mPaint);
            }
        }
        canvas.restore();
    }

    private static float clamp(float v, float min, float max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
