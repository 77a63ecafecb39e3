/*
 * Draws a full-view overlay that repeats a bitmap in a grid from the top-left corner and writes a
 * low-alpha text line in bands along the two short sides, top and bottom when width <= height and
 * left and right otherwise. Setters store state and call invalidate, and onDraw then reads that
 * state: tiles first, so the border text lands above them. The text position is offset by the
 * system bar and cutout insets, which are read again on every draw. A nonzero center-avoid value
 * switches tiling to a per-tile alpha that grows with distance from the view center.
 */
package com.valrovan.sdk.plugin.watermark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 暗水印铺满视图：把码阵 Bitmap 平铺在全屏，并在屏幕短边两侧（竖屏为上下、横屏为左右）
 * 绘制低透明度的边框文字。不处理点击事件，所有点击穿透到下层。
 *
 * <p>{@link #setCenterAvoid(float)} 让平铺从均匀（0）渐变为中心避让：越大中心越淡，
 * 四角保持满强度。
 */
public class InvisibleWatermarkView extends View {

    /** 码阵位图；null 表示只画边框文字。 */
    private Bitmap mTile;
    /** 边框文字。 */
    private String mBorderText;
    /** 边框文字画笔：黑色、低透明度。 */
    private final Paint mBorderPaint;
    /**
     * Band width in px, not dp: each border line is centered in a band this wide just inside the
     * safe inset, so its center sits 48 px in from that inset edge.
     */
    private static final int BORDER_BAND_PX = 96;
    /**
     * Alpha out of 255 applied to the border paint before every text draw; 60 is about 24%
     * opacity.
     */
    private static final int BORDER_TEXT_ALPHA = 60;
    /**
     * Default size in sp; setBorderTextSize converts it to px through the display metrics.
     */
    private static final float BORDER_TEXT_SIZE_SP = 12f;
    /** 中心避让强度 0..1；0=均匀平铺，>0 越大中心越淡，四角保持满强度 */
    private float mCenterAvoid = 0f;
    /**
     * Reused for every tile in the center-avoid pass, with its alpha reset before each drawBitmap,
     * so no Paint is allocated per tile.
     */
    private final Paint mFadePaint = new Paint();

    public InvisibleWatermarkView(Context context) {
        super(context);
        // 整个 view 都不抢点击：把事件完全交还给下层
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);

        // Opaque black here; drawBorderText lowers the alpha to BORDER_TEXT_ALPHA before drawing.
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(0xFF000000);
        mBorderPaint.setTextAlign(Paint.Align.LEFT);
        // Goes through the setter so the sp-to-px conversion is shared with later size changes;
        // getResources is usable because super(context) already ran.
        setBorderTextSize(BORDER_TEXT_SIZE_SP);
    }

    /** @param tile 码阵位图，null 表示不平铺 */
    public void setTile(Bitmap tile) {
        // Null is allowed: onDraw then skips tiling and draws only the border text.
        mTile = tile;
        invalidate();
    }

    /**
     * 设置中心避让强度（0..1）。平铺不透明度按离视图中心距离线性从 (1-v)→1 渐变：中心淡、
     * 四角满强度。0 = 均匀平铺。
     */
    public void setCenterAvoid(float v) {
        // Clamping to 0..1 keeps the per-tile ramp 1 - v + v*d between 1 - v and 1 for d in 0..1.
        if (v < 0f) {
            v = 0f;
        } else if (v > 1f) {
            v = 1f;
        }
        mCenterAvoid = v;
        invalidate();
    }

    public void setBorderText(String text) {
        mBorderText = text;
        invalidate();
    }

    public void setBorderTextSize(float sp) {
        // The SP unit includes the user's font scale, so the same sp value draws larger when the
        // system font is enlarged.
        mBorderPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (mTile != null) {
            drawTiles(canvas, w, h);
        }
        drawBorderText(canvas, w, h);
    }

    private void drawTiles(Canvas canvas, int w, int h) {
        int tw = mTile.getWidth();
        int th = mTile.getHeight();
        // Zero takes the fast path with a null paint, so each tile draws at the bitmap's own
        // alpha.
        if (mCenterAvoid <= 0f) {
            // 均匀平铺
            for (int y = 0; y < h; y += th) {
                for (int x = 0; x < w; x += tw) {
                    canvas.drawBitmap(mTile, x, y, null);
                }
            }
            return;
        }
        // 中心避让：透明度按离视图中心距离线性渐变(中心淡 → 四角满)
        float cx = w / 2f, cy = h / 2f;
        // Center-to-corner distance, used to normalize each tile's distance to roughly 0..1.
        float maxR = (float) Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < h; y += th) {
            float ty = y + th / 2f;
            float dy = ty - cy;
            for (int x = 0; x < w; x += tw) {
                float tx = x + tw / 2f;
                float dx = tx - cx;
                // Distance from the tile center to the view center over maxR. For a 1080x1920
                // view, cx is 540, cy is 960 and maxR is about 1101.4, so a tile centered on the
                // view center gets d = 0.
                float d = (float) Math.sqrt(dx * dx + dy * dy) / maxR;   // 0 中心 → 1 角落
                // Linear ramp from 1 - v at the center to 1 near a corner. With v = 0.6, a tile at
                // d = 0 gets 0.4 (alpha 102) and a tile at d = 0.5 gets 0.7 (alpha 179).
                float a = 1f - mCenterAvoid + mCenterAvoid * d;
                // Tiles in the last row or column can have centers past the view edge, so d can
                // exceed 1 and a can go above 1; the clamps keep a in 0..1 before it becomes a
                // 0..255 alpha.
                if (a < 0f) {
                    a = 0f;
                }
                if (a > 1f) {
                    a = 1f;
                }
                mFadePaint.setAlpha(Math.round(a * 255));
                canvas.drawBitmap(mTile, x, y, mFadePaint);
            }
        }
    }

    private void drawBorderText(Canvas canvas, int w, int h) {
        // Nothing is drawn for null or empty text, or before layout has given the view a size.
        if (mBorderText == null || mBorderText.isEmpty() || w <= 0 || h <= 0) {
            return;
        }
        int[] safe = safeInsets();
        // The insets come back in left, top, right, bottom order.
        int sl = safe[0], st = safe[1], sr = safe[2], sb = safe[3];

        float tw = mBorderPaint.measureText(mBorderText);
        Paint.FontMetrics fm = mBorderPaint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the positive line height.
        float th = fm.descent - fm.ascent;
        mBorderPaint.setAlpha(BORDER_TEXT_ALPHA);

        // Orientation is decided by comparing width with height, and a square view counts as
        // portrait.
        if (w <= h) {
            // 竖屏：顶部与底部各一行，水平居中
            float bandCy = BORDER_BAND_PX / 2f;
            // The baseline centers the text box in the band below the top inset: the box top is
            // bandCy - th/2, and subtracting the negative ascent moves down to the baseline. With
            // st 80, th 40 and ascent -32, that gives 80 + 48 - 20 + 32 = 140.
            float topY = st + bandCy - th / 2f - fm.ascent;
            float bottomY = h - sb - bandCy - th / 2f - fm.ascent;
            // Horizontal centering ignores the left and right insets; text wider than the view
            // runs off both sides.
            float topX = (w - tw) / 2f;
            canvas.drawText(mBorderText, topX, topY, mBorderPaint);
            canvas.drawText(mBorderText, topX, bottomY, mBorderPaint);
        } else {
            // 横屏：左右两侧竖排
            canvas.save();
            float leftCx = sl + BORDER_BAND_PX / 2f;
            float leftCy = h / 2f;
            // Rotating 90 degrees about the band center turns the text to read top to bottom; the
            // x and y below are in the rotated frame and center the text box on that same pivot.
            canvas.rotate(90f, leftCx, leftCy);
            float leftX = leftCx - tw / 2f;
            float leftY = leftCy - th / 2f - fm.ascent;
            canvas.drawText(mBorderText, leftX, leftY, mBorderPaint);
            // Each save/restore pair keeps one side's rotation from affecting the other side.
            canvas.restore();

            canvas.save();
            float rightCx = w - sr - BORDER_BAND_PX / 2f;
            float rightCy = h / 2f;
            // Minus 90 degrees makes the right-hand copy read bottom to top.
            canvas.rotate(-90f, rightCx, rightCy);
            float rightX = rightCx - tw / 2f;
            float rightY = rightCy - th / 2f - fm.ascent;
            canvas.drawText(mBorderText, rightX, rightY, mBorderPaint);
            canvas.restore();
        }
    }

    /**
     * Returns left, top, right, bottom in px; every value stays 0 below API 23, when
     * getRootWindowInsets returns null, or if reading throws before a value is set.
     */
    private int[] safeInsets() {
        int l = 0, t = 0, r = 0, b = 0;
        try {
            // On API 30 and later, system bars and the display cutout are requested together in
            // one Insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsets wi = getRootWindowInsets();
                if (wi != null) {
                    Insets ins = wi.getInsets(
                            WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    l = ins.left;
                    t = ins.top;
                    r = ins.right;
                    b = ins.bottom;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets wi = getRootWindowInsets();
                if (wi != null) {
                    l = wi.getSystemWindowInsetLeft();
                    t = wi.getSystemWindowInsetTop();
                    r = wi.getSystemWindowInsetRight();
                    b = wi.getSystemWindowInsetBottom();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DisplayCutout dc = wi.getDisplayCutout();
                        if (dc != null) {
                            t = Math.max(t, dc.getSafeInsetTop());
                            b = Math.max(b, dc.getSafeInsetBottom());
                            l = Math.max(l, dc.getSafeInsetLeft());
                            r = Math.max(r, dc.getSafeInsetRight());
                        }
                    }
                }
            }
        } catch (Exception ignore) {}
        return new int[]{l, t, r, b};
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // A change in insets, such as after rotation, forces a redraw so the border positions are
        // recomputed.
        invalidate();
        return super.onApplyWindowInsets(insets);
    }
}
