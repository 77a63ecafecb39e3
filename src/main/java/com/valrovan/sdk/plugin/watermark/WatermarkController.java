/*
 * Keeps one process-wide set of watermark settings and draws them over a weakly held host
 * Activity, so bind must come before anything can be shown. Depending on dark mode, applyWatermark
 * attaches either a full-screen visible text layer or a dot-pattern invisible layer to the decor
 * view, and detaches the other one first. The invisible layer's tile is encoded lazily from the
 * effective uid and cached until the account or dot alpha changes. Setters clamp their input,
 * store it and refresh whichever layer is attached. In debug mode a float ball opens the adjust
 * dialog, and extraction picks media or decodes a bitmap off the main thread before showing the
 * result in a dialog.
 */
package com.valrovan.sdk.plugin.watermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.plugin.watermark.codec.DecodeResult;
import com.valrovan.sdk.plugin.watermark.codec.TileImage;
import com.valrovan.sdk.plugin.watermark.codec.WatermarkCodec;
import com.valrovan.sdk.plugin.watermark.view.InvisibleWatermarkView;
import com.valrovan.sdk.plugin.watermark.view.VisibleWatermarkView;
import com.valrovan.sdk.plugin.watermark.view.WatermarkAdjustDialog;
import com.valrovan.sdk.plugin.watermark.view.WatermarkFloatBall;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class WatermarkController {
	private static final String TAG = "WatermarkController";
    /**
     * Created eagerly, so every caller of get shares the same settings and views.
     */
    private static final WatermarkController INSTANCE = new WatermarkController();
 
    public static WatermarkController get() { 
        return INSTANCE; 
    }

    /** ---------- 默认参数 ---------- */
    private static final int FLOAT_DEFAULT_OFFSET_DP = 24;

	
    /* ====== 可见模式参数 ====== */
    private float mAlpha ;
    private int   mDensity;
    private float mTextSize;

    /* ====== 暗水印（不可见）参数 ====== */
    private boolean mDarkMode = false;
    /** 点阵透明度（1-255），默认 11 */
    private int mDarkAlpha = WatermarkCodec.DEFAULT_ALPHA;
    /** 点阵中心避让比例（0 = 不避让，取值 0~1，默认 0） */
    private float mCenterAvoid = 0f;
    /** 边框文字字号（取值 8~20，默认 12） */
    private float mBorderTextSize = 12f;
    /** 暗水印 tile 缓存（账号或点阵透明度变化时重新编码） */
    private Bitmap mInvisibleTile;


    /**
     * Starts empty, so every method that reads the host returns early until bind is called, and
     * again after destroy clears it.
     */
    private WeakReference<Activity> mHost = new WeakReference<>(null);
    private VisibleWatermarkView  mVisibleView;
    private InvisibleWatermarkView mInvisibleView;
    private WatermarkFloatBall    mFloatBall;

    /** 账号；非空时优先于登录态 userId */
    private String mAccount = "";

    /**
     * Defaults are alpha 0.4, density 2 and text size 28; the setters enforce their ranges only on
     * later changes.
     */
    private WatermarkController() {
        mAlpha = 0.4f;
        mDensity = 2;
        mTextSize= 28;
        mInvisibleTile = null;

    }
    /** 绑定宿主 */
    public void bind(Activity activity) {
        mHost = new WeakReference<>(activity);
    }


    /** ---------- Debug 开关：控制悬浮球显隐 ---------- */
    private boolean mDebugEnabled = false;

    /** 启用 Debug 模式，或关闭 Debug 模式（隐藏悬浮球和水印层） */
    public void setDebugEnabled(boolean enabled) {
        // Repeating the current value does nothing. Disabling also removes both watermark layers,
        // because hideFloatBall detaches all three views.
        if (enabled == mDebugEnabled) return;
        mDebugEnabled = enabled;
        if (!enabled) hideFloatBall();
    }

    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    /** ---------- 对外：监听控制 ---------- */

    /** 显示水印。不影响悬浮球。 */
    public void showWatermark() {
        Activity a = mHost.get();
        if (a == null) return;
        // Views may only be changed on the UI thread, so the work is posted there; runOnUiThread
        // runs it at once when already on that thread.
        a.runOnUiThread(() -> applyWatermark(a));
    }

    /** ---------- 对外：悬浮球显隐（仅 Debug 模式可见） ---------- */

    /** 显示悬浮球。仅在 Debug 模式已开启时生效；显示时确保水印也已显示。 */
    public void showFloatBall() {
         if (!mDebugEnabled) return;
        Activity a = mHost.get();
        if (a == null) return;
        a.runOnUiThread(() -> {
            applyWatermark(a); // 先确保水印已显示
            // The ball is created once and reused; attachFloat skips it if it already has a
            // parent, so repeated calls never add it twice.
            if (mFloatBall == null) {
                mFloatBall = new WatermarkFloatBall(a);
                mFloatBall.setOnClick(this::showAdjustDialog);
            }
            attachFloat(mFloatBall);
        });
    }

    /** 隐藏悬浮球，并移除水印层。 */
    public void hideFloatBall() {
        Activity a = mHost.get();
        if (a == null) return;
        a.runOnUiThread(() -> {
            // References are kept, so a later show re-attaches the same instances with their
            // settings intact.
            detach(mFloatBall);
            detach(mVisibleView);
            detach(mInvisibleView);
        });
    }


    /** 打开调节对话框 */
    public void showAdjustDialog() {
    	Activity a = mHost.get();
		// Avoids opening a dialog on an Activity that is finishing or already destroyed.
		if (a == null || a.isFinishing() || a.isDestroyed()) {
			return;
		}

    	a.runOnUiThread(() -> 
    	new WatermarkAdjustDialog(a, this).show());
    }

    /** ---------- 调整 API（由对话框或外部调用） ---------- */
    public void setAlpha(float alpha) {
        // For example 1.5 becomes 1 and -0.2 becomes 0. refreshVisible changes the view on the
        // calling thread, so call this from the UI thread.
        mAlpha = clamp01(alpha);
        refreshVisible();
    }
    public void setDensity(int density) {
        // Density is at least 1, so 0 or a negative value becomes 1.
        mDensity = Math.max(1, density);
        refreshVisible();
    }
    public void setFontSize(float textSize) {
        mTextSize = Math.max(1, textSize);
        refreshVisible();
    }
    /** 边框文字字号
     *  @param sp 限定在 8 ~ 20 */
    public void setBorderTextSize(float sp) {
        // For example 25 is stored as 20. The value is kept even with no view, and applyWatermark
        // passes it on when the layer is created.
        if (sp < 8) sp = 8;
        if (sp > 20) sp = 20;
        mBorderTextSize = sp;
        if (mInvisibleView != null) {
            mInvisibleView.setBorderTextSize(sp);
        }
    }
    /** 暗水印（点阵）透明度（1-255，默认 11）
     *  @param a 点阵透明度 */
    public void setDarkAlpha(int a) {
        // For example 0 becomes 1 and 300 becomes 255.
        if (a < 1) a = 1;
        else if (a > 255) a = 255;
        // Skips re-encoding when the value is unchanged.
        if (a == mDarkAlpha) return;
        mDarkAlpha = a;
        if (mInvisibleTile != null) {
            // Dropping the cache makes ensureTile encode a new tile with the new alpha.
            mInvisibleTile = null;
        }
        refreshInvisible();
    }
    /** 暗水印点阵中心避让比例（0~1，默认 0） */
    public void setCenterAvoid(float ratio) {
        if (ratio < 0) ratio = 0;
        if (ratio > 1) ratio = 1;
        mCenterAvoid = ratio;
        if (mInvisibleView != null) {
            mInvisibleView.setCenterAvoid(ratio);
        }
    }
    public void setAccount(String account) {
        // Null becomes an empty string, which lets effectiveUid fall back to the logged-in user
        // id.
        mAccount = account == null ? "" : account;
        if (mInvisibleTile != null) {
            mInvisibleTile = null;
        }
        // Both layers depend on the uid: the visible text shows it and the invisible tile and
        // border cipher encode it. Each refresh does nothing while its layer is not attached.
        refreshVisible();
        refreshInvisible();
    }
    public void setDarkMode(boolean enabled) {
        if (enabled == mDarkMode)return;
        mDarkMode = enabled;
        Activity a = mHost.get();
        if (a == null) return;
        a.runOnUiThread(() -> {
            // Re-applies only when some layer is already attached, so changing the mode while
            // hidden shows nothing; the new mode takes effect on the next show.
            if (isOverlayShowing()) {
                applyWatermark(a);
            }
        });
    }


    public boolean isDarkMode()      { return mDarkMode; }
    public float getAlpha()          { return mAlpha; }
    public int   getDensity()        { return mDensity; }
    public float getFontSize()       { return mTextSize; }
    public float getBorderTextSize() { return mBorderTextSize; }
    public int   getDarkAlpha()      { return mDarkAlpha; }
    public float getCenterAvoid()    { return mCenterAvoid; }
    public String getAccount()       { return mAccount; }

    /** ---------- 调试：截图点阵提取（可被对话框/悬浮球调用） ---------- */

    /** 宿主可注入自定义的提取请求；null 时走默认 PICK。 */
    private Runnable mExtractRequest;
    
    /**
     * Passed to startActivityForResult; the host is expected to match it in onActivityResult and
     * pass the chosen Uri to handleExtractResult.
     */
    public static final int REQ_PICK_WM_MEDIA = 0x574D;
    public void setExtractRequest(Runnable r) {
        mExtractRequest = r;
    }
    

    /** 触发点阵提取；若宿主注入了自定义请求则用之，否则默认 ACTION_PICK。 */
    public void requestExtract() {
        Runnable custom = mExtractRequest;
        // A custom request fully replaces the default picker and runs even when no host is bound.
        if (custom != null) {
            custom.run();
            return;
        }
        Activity a = mHost.get();
        if (a == null)  {
        	return;
        }
        // 图片或视频均可：单个 */* 意图，限定 MIME 为 image/* 与 video/*
        try {
            Intent one = new Intent(Intent.ACTION_PICK);
            one.setType("*/*");
            one.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{"image/*", "video/*"});
            a.startActivityForResult(
                    Intent.createChooser(one, "选择截图/录屏"), REQ_PICK_WM_MEDIA);
        } catch (ActivityNotFoundException e) {
            // With no picker app the request is only logged and no result arrives.
            LogUtil.e(TAG,"no picker "+e);
        }
    }

    /** 从媒体 Uri 提取点阵（供宿主 onActivityResult 调用），
     *  逻辑集中在 {@link WatermarkExtractor}。 */
    public void handleExtractResult(Uri uri) {
        // The weak reference itself is passed, not the Activity.
        WatermarkExtractor.extract(mHost, uri);
    }

    /* ============================================================
     * 解码 → 弹结果框
     * ============================================================ */

    /** 同步解码位图中的点阵水印 → 返回 DecodeResult。 */
    public DecodeResult decode(Bitmap frame) {
        // A null frame gives a null account with zero confidence, which buildDecodeMessage reports
        // as no watermark found.
        if (frame == null) return new DecodeResult(null, 0);
        int w = frame.getWidth(), h = frame.getHeight();
        return WatermarkCodec.decode(BitmapUtil.toPixels(frame), w, h);
    }

    /** 后台解码 → 回主线程弹结果框 */
    public void decodeAndShow(final Bitmap frame) {
        Activity a = mHost.get();
        if (a == null || frame == null) return;
        // Decoding runs on its own thread named wm-decode. The dialog is built back on the UI
        // thread, after checking that the Activity has not finished while decoding ran.
        Runnable dec = () -> {
            final DecodeResult r = decode(frame);
            a.runOnUiThread(() -> {
                if (a.isFinishing() || a.isDestroyed()) return;
                final String msg = buildDecodeMessage(r, frame.getWidth(), frame.getHeight());
                new AlertDialog.Builder(a)
                        .setTitle("提取水印")
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            });
        };
        new Thread(dec, "wm-decode").start();
    }

    private String buildDecodeMessage(DecodeResult r, int fw, int fh) {
        StringBuilder msg = new StringBuilder();
        // A null account means no watermark was found. Confidence is shown as a rounded percent,
        // for example 0.734 shows as 73.
        if (r.account == null) {
            msg.append("❌ 未检出水印（置信度 ")
                    .append(Math.round(r.confidence * 100))
                    .append("%）");
            msg.append("\n兜底：抄录截图短边加密串解密即完整 uid");
        } else {
            // The decoded value is a numeric check code, not the uid itself, so it is compared
            // with the fingerprint of the current uid. A value that is not a number, or an empty
            // current uid, leaves match false.
            String cur = effectiveUid();
            boolean match = false;
            if (!cur.isEmpty()) {
                try {
                    match = (WatermarkCodec.uidFingerprint(cur) == Long.parseLong(r.account));
                } catch (NumberFormatException ignored) {}
            }
            if (match) {
                msg.append("✅ 点阵解码：uid = ").append(cur)
                        .append("\n（与当前水印账号一致，校验通过）");
            } else {
                msg.append("✅ 点阵校验码：").append(r.account)
                        .append("\n未匹配当前账号；完整 uid 抄录短边加密串解密（调节面板内可直接解密）");
            }
            msg.append("\n置信度：").append(Math.round(r.confidence * 100)).append("%");
        }

        // ── 图像 ──
        msg.append("\n— 图像 —")
                .append("\n尺寸：").append(fw).append("×").append(fh);

        // ── 同步 ──
        msg.append("\n— 同步 —")
                .append(String.format("\n偏移：(ox=%d, oy=%d)", r.syncOx, r.syncOy))
                .append(String.format("\n相对对比度：%.3f（期望 %.3f）",
                        r.relContrast, mDarkAlpha / 255.0));

        // ── 瓦片 ──
        msg.append("\n— 瓦片 —")
                .append(String.format("\n拷贝数：%d 列 × %d 行 = %d",
                        r.tilesX, r.tilesY, r.tilesX * r.tilesY));

        // ── Raw bits（ECC 前）──
        if (r.rawTotal > 0) {
            msg.append("\n— Raw bits（ECC 前）—")
                    .append(String.format("\n判为 ON：%d / %d（%.0f%%）",
                            r.rawOnes, r.rawTotal, 100.0 * r.rawOnes / r.rawTotal));
        }

        return msg.toString();
    }

    /** ---------- 生命周期：销毁 ---------- */
    public void destroy() {
        Activity a = mHost.get();
        // Runs on the UI thread when a host is alive, otherwise directly. Recycling the cached
        // tile frees its pixels, and the null fields make the next show create new views.
        Runnable r = () -> {
            detach(mVisibleView);  mVisibleView  = null;
            detach(mInvisibleView); mInvisibleView = null;
            detach(mFloatBall);     mFloatBall     = null;
            if (mInvisibleTile != null) { mInvisibleTile.recycle(); mInvisibleTile = null; }
        };
        if (a != null) a.runOnUiThread(r); else r.run();
        // Cleared right after posting; the posted task still holds the Activity it captured.
        mHost.clear();
    }


    /** uid：未设账号时退回登录态 userId */
    private String effectiveUid() {
        // A non-empty account set through setAccount takes precedence over the login state.
        if(mAccount != null && !mAccount.isEmpty()) return mAccount;
        String uid = FusionSdkContext.curUserId;return uid != null ? uid : "";
    }


    /** 可见层文字：uid、服务器时间、IP */
    private String displayAccount() {
        return WatermarkTextUtil.buildVisibleText(effectiveUid(), serverTimeText(), currentIpText());
    }
    /** 当前 IP：优先配置中的公网 IP，其次 ipInfo 中的公网 IP，最后本机 IPv4 */
    private String currentIpText() {
        String ip = ConfigWrapper.getInstance().get("public_ip", "");
        if (ip == null || ip.isEmpty()) {
            ip = WatermarkTextUtil.extractPublicIp(FusionSdkContext.ipInfo);
        }
        // When neither source gives a public IP, the local IPv4 address is used.
        return ip == null || ip.isEmpty() ? LocalIpUtil.getLocalIPv4() : ip;
    }

    /** 强制刷新可见层文字（账号/时间/IP 变更后调用） */
    public void refreshText() {
        refreshVisible();
    }

    /** 服务器时间文字（基于 InitResult.getCurrentCalendar），无服务器日历时为空 */
    private String serverTimeText() {
        // Empty when there is no server calendar; otherwise the estimated server time is
        // formatted.
        return FusionSdkContext.initResult == null
                || FusionSdkContext.initResult.getCurrentCalendar() == null ? "" :
        		WatermarkTextUtil.formatDate(estimateServerNow());
    }

    private Calendar mAnchorCal;
    private long mAnchorServerMs;
    private long mAnchorElapsed;

    /** 以 InitResult 日历为锚点，用 elapsedRealtime 推进估算服务器当前时间；日历变化时重新锚定 */
    private long estimateServerNow() {
        Calendar initCal = FusionSdkContext.initResult == null ? null
                : FusionSdkContext.initResult.getCurrentCalendar();
        if (initCal == null) {
            // 无服务器日历时退回本机时间
            return System.currentTimeMillis();
        }
        // The check is by reference, so only a different Calendar object re-anchors;
        // elapsedRealtime keeps counting regardless of changes to the device clock. Example:
        // anchored at server time 1,000,000 ms when elapsed was 5,000, an elapsed value of 65,000
        // gives 1,060,000.
        if (initCal != mAnchorCal) {
            mAnchorCal = initCal;
            mAnchorServerMs = initCal.getTimeInMillis();
            mAnchorElapsed = SystemClock.elapsedRealtime();
        }
        return mAnchorServerMs + (SystemClock.elapsedRealtime() - mAnchorElapsed);
    }


    /** 暗水印边框的加密文本 */
    private String borderCipherText() {
        return WatermarkTextUtil.buildBorderCipher(effectiveUid());
    }


    /** ---------- 内部：应用 / 刷新水印层 ---------- */
    private void applyWatermark(Activity a) {
        // Only one layer is attached at a time: dark mode detaches the visible view before
        // attaching the invisible one, and the other branch does the reverse.
        if (mDarkMode) {
            detach(mVisibleView);
            if (mInvisibleView == null) mInvisibleView = new InvisibleWatermarkView(a);
            // The tile is null when no uid is known yet.
            mInvisibleView.setTile(ensureTile());
            mInvisibleView.setCenterAvoid(mCenterAvoid);
            mInvisibleView.setBorderTextSize(mBorderTextSize);
            mInvisibleView.setBorderText(borderCipherText());
            attachFull(mInvisibleView);
        } else {
            detach(mInvisibleView);
            if (mVisibleView == null) mVisibleView = new VisibleWatermarkView(a);
            mVisibleView.configure(mAlpha, mDensity, mTextSize, displayAccount());
            attachFull(mVisibleView);
        }
    }

    private void refreshVisible() {
        // In dark mode the visible layer is detached, and a detached view is left alone; its
        // settings are applied when applyWatermark attaches it again.
        if (mDarkMode) return;
        if (mVisibleView != null && mVisibleView.getParent() != null) {
            mVisibleView.configure(mAlpha, mDensity, mTextSize, displayAccount());
        }
    }


    private void refreshInvisible() {
        Activity a = mHost.get();
        if (a == null) return;
        // The view can only be attached in dark mode, so the mode needs no separate check here.
        if (mInvisibleView != null && mInvisibleView.getParent() != null) {
            a.runOnUiThread(() -> {
                mInvisibleView.setTile(ensureTile());
                mInvisibleView.setBorderText(borderCipherText());
            });
        }
    }

    /** 可见层或暗水印层是否已挂载 */
    private boolean isOverlayShowing() {
        return (mVisibleView  != null && mVisibleView.getParent()  != null)
                || (mInvisibleView != null && mInvisibleView.getParent() != null);
    }



    /** 懒编码暗水印瓦片，缓存清空后重算 */
    private Bitmap ensureTile() {
        String uid = effectiveUid();
        // Encodes only on a cache miss; with an empty uid the cache stays null and null is
        // returned.
        if (mInvisibleTile == null && !uid.isEmpty()) {
        	TileImage t = WatermarkCodec.encode(uid, mDarkAlpha);
        	mInvisibleTile = BitmapUtil.toAndroidBitmap(t);
        }
        return mInvisibleTile;
    }

    /** ---------- 内部：挂载到 Activity 的 decorView ---------- */
    private void attachFull(View v) {
        // Skipping views that already have a parent makes repeated applyWatermark calls safe to
        // make.
        if (v == null || v.getParent() != null) return;
        Activity a = mHost.get(); if (a == null) return;
        try {
            ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
            // MATCH_PARENT makes the layer cover the whole decor view. bringToFront keeps it
            // above content added earlier.
            root.addView(v, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            v.bringToFront();
            LogUtil.d(TAG,"attachFull " + v.getClass().getSimpleName());
        } catch (Exception e) { 
        	LogUtil.e(TAG,"attachFull failed " + e); 
        }
    }

    private void attachFloat(View v) {
        if (v == null || v.getParent() != null) return;
        Activity a = mHost.get(); if (a == null) return;
        try {
            ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            // Anchored top-start and then moved by 24 dp on both axes; at density 3 that is 72 px
            // from the corner.
            lp.gravity = Gravity.TOP | Gravity.START;
            root.addView(v, lp);
            float off = dp(a, FLOAT_DEFAULT_OFFSET_DP);
            v.setX(off);
            v.setY(off);
            v.bringToFront();
            LogUtil.d(TAG,"attachFloat " + v.getClass().getSimpleName());
        } catch (Exception e) { 
        	LogUtil.e(TAG,"attachFloat failed " + e);
        	}
    }

    private void detach(View v) {
        // Views that are null or already detached are ignored, so detach can be called at any
        // time.
        if (v == null || v.getParent() == null) return;
        try {
            ((ViewGroup) v.getParent()).removeView(v);
            LogUtil.d(TAG,"detach " + v.getClass().getSimpleName());
        } catch (Exception e) { 
        	LogUtil.e(TAG,"detach failed " + e); }
    }

    private static int dp(Activity a, int dp) {
        // For example 24 dp at density 2.75 rounds to 66 px.
        return Math.round(dp * a.getResources().getDisplayMetrics().density);
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    private static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
    

}
