/*
 * Builds a title-less, transparent, undimmed dialog, centered and sized to wrap its content, that
 * watches for display changes while it is showing and reports them to subclasses through three
 * protected hooks with empty bodies. Each onStart re-applies the window attributes, adds a global
 * layout listener on the decor view and registers configuration callbacks on the application
 * context. onStop unregisters only the configuration callbacks. Both listeners feed one check that
 * compares the smallest screen width, orientation and decor size with the last recorded values,
 * updates those values, re-applies the window attributes and calls at most one hook per pass.
 */
package com.valrovan.sdk.notifications.dialog;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * 通用独立弹窗例
 */
public class BaseDialog extends Dialog {

    // ===== 方向检测状态 =====
    private ComponentCallbacks2 componentCallbacks;

    // 首次 onStart 时初始化基准值的标志位
    private boolean signatureInitialized = false;
    // 上一次检测到的方向（true = 横屏）
    private boolean currentLandscape = false;
    // 上一次检测到的 decor 宽度（px）
    private int lastDecorW = -1;
    // 上一次检测到的 decor 高度（px）
    private int lastDecorH = -1;
    // 上一次记录的 smallestScreenWidthDp，用于识别设备级别的配置变更
    // 初始值 -1 表示"首次，尚未记录"
    private int currentSwDp = -1;

    /**
     * Theme_Panel is the base theme; the constructor is protected, so instances come only from
     * subclasses.
     */
    protected BaseDialog(Context context) {
        super(context, android.R.style.Theme_Panel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so subclasses call
        // super.onCreate before inflating their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The order sets the window up, then takes the orientation baseline, then the
        // smallest-width baseline, all before any layout callback can compare against them.
        applyWindowAttributes();
        registerLayoutListener();
        registerConfigListener();
    }

    @Override
    protected void onStop() {
        // Setting the field back to null lets the next onStart register again, because
        // registerConfigListener returns early while a callback object is still held.
        if (componentCallbacks != null) {
            // The application context outlives the dialog and keeps the callback, and with it this
            // dialog, until it is unregistered here.
            getContext().getApplicationContext().unregisterComponentCallbacks(componentCallbacks);
            componentCallbacks = null;
        }
        super.onStop();
    }

    /**
     * 判断当前是否横屏。
     * <p>
     * 使用配置的 orientation 字段，而非 displayMetrics 的宽高比。
     */
    protected boolean isLandscape() {
        // Portrait, square and undefined orientations all count as not landscape.
        return getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取当前窗口的可见区域。
     * <p>
     * 使用 {@code Window.decorView.getWindowVisibleDisplayFrame}。
     *
     * @return 可用矩形区域；无法获取 window 时返回空 Rect
     */
    protected Rect getWindowVisibleFrame() {
        Rect rect = new Rect();
        // Without a window the rect stays empty, so its width and height are 0 and callers such as
        // applyOverflowScale treat that as no usable space.
        if (getWindow() != null) {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        return rect;
    }

    /**
     * 获取真实显示大小（含系统栏）
     * <p>
     * API 17 及以上使用 getRealMetrics，否则使用 getMetrics。
     * </p>
     *
     * @return 包含显示大小的 DisplayMetrics；无法获取 window 时返回空 DisplayMetrics
     */
    protected DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        if (getWindow() != null) {
            // From API 17 getRealMetrics reports the full display including system bars; older
            // versions fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            } else {
                getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
        }
        return metrics;
    }

    private void applyWindowAttributes() {
        Window window = getWindow();
        if (window != null) {
            // A transparent window background and zero dim leave only the inflated content visible
            // over the screen behind it.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.0f);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copying the current attributes keeps any fields that are not overwritten below.
            params.copyFrom(window.getAttributes());
            // Clearing FLAG_FULLSCREEN keeps the status bar shown while the dialog is up.
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // This runs again after every detected display change, so the window keeps wrapping
            // its content at the center.
            window.setAttributes(params);
        }
    }

    private void registerLayoutListener() {
        // 首次 onStart：记录初始基准方向（不触发任何回调）
        if (!signatureInitialized) {
            // The orientation baseline is taken only on the first start; later starts keep the old
            // value, so a rotation that happened while stopped is caught on the next layout pass.
            currentLandscape = isLandscape();
            // 首次 decor size 由 checkDisplaySignature 在 layout 后记录
            signatureInitialized = true;
        }
        View decorView = getWindow() != null ? getWindow().getDecorView() : null;
        if (decorView != null) {
            decorView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Runs on every layout pass of the decor tree, including the first; at
                            // that point lastDecorW and lastDecorH are still -1, so an unchanged
                            // width and orientation make the first pass call onSizeChanged.
                            checkDisplaySignature();
                        }
                    });
        }
    }

    /**
     * 注册 ComponentCallbacks2，监听配置变更。
     * 配置变更发生时执行 {@link #checkDisplaySignature()}。
     */
    private void registerConfigListener() {
        // 首次注册时记录 smallestScreenWidthDp 基准（作为 checkDisplaySignature 的差异对比基线）
        if (currentSwDp < 0) {
            // Taken once; later registrations keep the first value as the baseline.
            currentSwDp = getContext().getResources().getConfiguration().smallestScreenWidthDp;
        }
        if (componentCallbacks != null) return;

        componentCallbacks = new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Configuration changes reach the same comparison as layout passes, so whichever
                // arrives first records the new values and the other then sees no difference.
                checkDisplaySignature();
            }

            @Override
            public void onLowMemory() {
            }

            @Override
            public void onTrimMemory(int level) {
            }
        };
        getContext().getApplicationContext().registerComponentCallbacks(componentCallbacks);
    }

    /**
     * 检测 (orientation, decor size, smallestScreenWidthDp) 三元组是否有变化，
     * 变化时触发对应回调。
     * <p>
     * 检测维度（优先级从高到低）：
     * <ol>
     *   <li>{@code smallestScreenWidthDp} 变化 → {@link #onConfigChanged()}</li>
     *   <li>{@code orientation} 变化 → {@link #onOrientationChanged()}</li>
     *   <li>{@code decor width/height} 变化 → {@link #onSizeChanged()}</li>
     * </ol>
     */
    private void checkDisplaySignature() {
        // Reading the state is skipped while the dialog is hidden, and also before layout when the
        // decor still reports zero size.
        View decorView = getWindow() != null ? getWindow().getDecorView() : null;
        if (decorView == null || !isShowing()) return;

        int decorW = decorView.getWidth();
        int decorH = decorView.getHeight();
        if (decorW <= 0 || decorH <= 0) return;

        int newSwDp = getContext().getResources().getConfiguration().smallestScreenWidthDp;
        boolean landscape = isLandscape();

        // Priority example: rotating a phone keeps smallestScreenWidthDp, so orientation differs
        // and onOrientationChanged runs; moving to a display with another smallest width runs
        // onConfigChanged even if orientation also flipped, and both baselines are refreshed, so
        // no orientation hook follows.
        if (newSwDp != currentSwDp) {
            // 优先级 1：设备级别变化 —— 优先于 orientation 检测
            currentSwDp = newSwDp;
            // All three baselines are refreshed together so the next pass does not report the same
            // change again as a lesser kind.
            currentLandscape = landscape;
            lastDecorW = decorW;
            lastDecorH = decorH;
            applyWindowAttributes();
            onConfigChanged();
        } else if (landscape != currentLandscape) {
            // 优先级 2：方向变化
            currentLandscape = landscape;
            lastDecorW = decorW;
            lastDecorH = decorH;
            applyWindowAttributes();
            onOrientationChanged();
        } else if (decorW != lastDecorW || decorH != lastDecorH) {
            // 优先级 3：纯尺寸变化（同方向下窗口尺寸调整）
            lastDecorW = decorW;
            lastDecorH = decorH;
            applyWindowAttributes();
            onSizeChanged();
        }
    }

    /**
     * 设备配置变化回调（smallestScreenWidthDp 变化）。
     * <p>
     * 默认实现为空，子类按需覆盖。
     */
    protected void onConfigChanged() {
    }

    /**
     * 方向实际发生变化时的回调。
     * <p>
     * 默认实现为空，子类按需覆盖。
     */
    protected void onOrientationChanged() {
    }

    /**
     * 窗口尺寸变化回调。
     * <p>
     * 默认实现为空，子类按需覆盖。
     */
    protected void onSizeChanged() {
    }
}
