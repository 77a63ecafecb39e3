/*
 * Plays a queue of SVGA animations full screen, one after another, and closes when the queue is
 * done. The static startActivity checks whether the first URL is cached. If it is not, it waits
 * for that animation to parse before launching, and it preloads the remaining items in the
 * background. The close listener is kept in a static field and called from onDestroy, or called
 * directly when there is nothing to show or the first preload fails. Inside the activity, each
 * item is loaded from the cache or the URL and played with its own loop count. The player's
 * onFinished callback or a load error advances the index, and the activity finishes once the index
 * reaches the queue size. The landscape scale is recomputed on orientation change and whenever the
 * decor view's size changes, and the back key is swallowed so the queue cannot be cut short that
 * way.
 */
package com.valrovan.sdk.notifications.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrovan.sdk.notifications.manager.SvgaPlayerManager;
import com.valrovan.sdk.notifications.utils.LogUtil;
import com.valrovan.sdk.notifications.websocket.response.AnimationContent;
import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class LNNotificationsAnimationActivity extends Activity {

    /**
     * The same key is used by jump to write the list and by onCreate to read it back.
     */
    private static final String INTENT_KEY_ANIMATION_DATA = "animation_data";
    private SVGAImageView animationView = null;
    /**
     * Static so the static launcher can hand it to the activity instance; a second launch replaces
     * any listener that has not fired yet.
     */
    private static OnActivityCloseListener closeListener;
    private List<AnimationContent.AnimationData> animationQueue;
    /**
     * Position in animationQueue; only playNextAnimation changes it, always by adding one.
     */
    private int currentAnimationIndex = 0;

    private boolean isLandscape = false;
    /**
     * Zero until the first showAnimation, and rescaling is skipped while either value is zero.
     */
    private double currentVideoWidth = 0;
    private double currentVideoHeight = 0;

    /**
     * The last nonzero decor size that was seen, so a repeated layout pass with the same size does
     * not rescale again.
     */
    private int lastDecorW = 0, lastDecorH = 0;

    public static void startActivity(final Activity activity,
            final List<AnimationContent.AnimationData> animationDataList,
            OnActivityCloseListener listener) {
        try {
            // A null or empty list reports closed at once and no activity is started.
            if (animationDataList == null || animationDataList.isEmpty()) {
                notifyClosed(listener);
                return;
            }

            String url = animationDataList.get(0).getUrl();
            String cacheKey = SVGACache.INSTANCE.buildCacheKey(url);

            // Only the first item's cache state decides whether the launch must wait; on a preload
            // error the listener is notified and nothing is launched.
            if (!SVGACache.INSTANCE.isCached(cacheKey)) {
                preLoadAnimation(url, new SvgaPlayerManager.SvgaListener() {
                    @Override
                    public void onParseComplete(SVGAVideoEntity videoItem) {
                        jump(activity, animationDataList, listener);
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.e("预加载url失败=" + url);
                        e.printStackTrace();
                        notifyClosed(listener);
                    }
                });
                return;
            }

            jump(activity, animationDataList, listener);
        } catch (Exception e) {
            // Any failure while preparing the launch is reported to the listener as a close, so
            // callers waiting on it are released.
            e.printStackTrace();
            notifyClosed(listener);
        }
    }

    private static void notifyClosed(
            OnActivityCloseListener listener) {
        if (listener != null) {
            listener.onActivityClosed();
        }
    }

    private static void jump(final Activity activity,
            final List<AnimationContent.AnimationData> animationDataList,
            OnActivityCloseListener listener) {
        // Items from index 1 onward are preloaded with no listener; the first item is handled by
        // startActivity itself.
        preLoadOtherAnimations(animationDataList);
        setOnActivityCloseListener(listener);

        Intent intent = new Intent(activity, LNNotificationsAnimationActivity.class);
        // Copied into an ArrayList because the extra requires that type, which also means
        // AnimationData must be Parcelable.
        intent.putParcelableArrayListExtra(INTENT_KEY_ANIMATION_DATA,
                new ArrayList<>(animationDataList));
        activity.startActivity(intent);
    }

    private static void preLoadOtherAnimations(List<AnimationContent.AnimationData> dataList) {
        for (int i = 1; i < dataList.size(); i++) {
            String url = dataList.get(i).getUrl();
            preLoadAnimation(url, null);
        }
    }

    private static void preLoadAnimation(
            String url, SvgaPlayerManager.SvgaListener svgaListener) {

        String cacheKey = SVGACache.INSTANCE.buildCacheKey(url);
        // An already cached URL is skipped, and in that case the listener is never called;
        // startActivity only calls this after finding the URL uncached.
        if (!SVGACache.INSTANCE.isCached(cacheKey)) {
            LogUtil.i("预加载url:" + url);
            SvgaPlayerManager.getInstance().loadFromUrl(url, svgaListener);
        }
    }

    public static void setOnActivityCloseListener(OnActivityCloseListener listener) {
        LNNotificationsAnimationActivity.closeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentSystemBars();

        // 获取传递过来的动图队列
        animationQueue = getIntent().getParcelableArrayListExtra(INTENT_KEY_ANIMATION_DATA);
        // The orientation decides the scale type and whether applyAnimationScale zooms: landscape
        // uses FIT_CENTER, portrait uses CENTER_CROP.
        isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        initView(isLandscape);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the system delivers the change here instead of recreating the activity, the scale
        // type and zoom are refreshed for the current video size.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (animationView != null) {
            animationView.setScaleType(isLandscape ? ImageView.ScaleType.FIT_CENTER
                    : ImageView.ScaleType.CENTER_CROP);
            if (currentVideoWidth > 0 && currentVideoHeight > 0) {
                applyAnimationScale(currentVideoWidth, currentVideoHeight);
            }
        }
    }

    private void initView(boolean isLandscape) {
        animationView = new SVGAImageView(this);
        animationView.setScaleType(
                isLandscape ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // The manager is given this view before any item is loaded.
        SvgaPlayerManager.getInstance().bindAnimationView(animationView);

        // 点击逻辑：如果是 click 类型则停止
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the last item the queue is done and the activity is finishing.
                if (currentAnimationIndex >= animationQueue.size()) {
                    return;
                }
                AnimationContent.AnimationData data = animationQueue.get(currentAnimationIndex);
                // Only items whose action is "click" react to taps; taps on other items are
                // ignored.
                if ("click".equals(data.getAction())) {
                    animationView.stopAnimation(true);
                }
            }
        });

        animationView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                // When an item finishes its loops, the queue moves on to the next item.
                playNextAnimation();
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });

        // 开始播放第一个动画
        loadCurrentAnimation();

        setContentView(animationView);
        // The listener is added after the content view is set, so the decor view exists.
        registerLayoutListener();
    }

    private void registerLayoutListener() {
        View decorView = getWindow() != null ? getWindow().getDecorView() : null;
        if (decorView == null) {
            return;
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View dv = getWindow() != null ? getWindow().getDecorView() : null;
                if (dv == null) {
                    return;
                }
                int w = dv.getWidth();
                int h = dv.getHeight();
                // Zero sizes from early layout passes and repeated passes with the same size are
                // ignored, because global layout fires often.
                if (w > 0 && h > 0 && (w != lastDecorW || h != lastDecorH)) {
                    lastDecorW = w;
                    lastDecorH = h;
                    if (currentVideoWidth > 0 && currentVideoHeight > 0) {
                        applyAnimationScale(currentVideoWidth, currentVideoHeight);
                    }
                }
            }
        });
    }

    /**
     * 沉浸式适配逻辑
     */
    private void setTransparentSystemBars() {
        Window window = getWindow();
        // From API 21 the bars become transparent and the layout runs under them with navigation
        // and status hidden; older versions fall back to translucent bar flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void loadCurrentAnimation() {
        // 1. 边界检查：如果超出了队列长度，直接结束
        if (currentAnimationIndex >= animationQueue.size()) {
            LogUtil.i("动画播放完毕，finish activity");
            // finish leads to onDestroy, which fires the close listener.
            this.finish();
            return;
        }

        // 2. 获取当前这一张图的数据
        AnimationContent.AnimationData data = animationQueue.get(currentAnimationIndex);
        loadAnimation(data.getUrl(), data.getLoops());
    }

    private void loadAnimation(String url, int loops) {
        String cacheKey = SVGACache.INSTANCE.buildCacheKey(url);
        // Either path sends a load error to playNextAnimation, so a failed item is skipped; if
        // every item fails, the activity still reaches finish.
        if (SVGACache.INSTANCE.isCached(cacheKey)) {
            SvgaPlayerManager.getInstance().loadFromCache(cacheKey, url, new SvgaPlayerManager.SvgaListener() {
                @Override
                public void onParseComplete(SVGAVideoEntity videoItem) {
                    showAnimation(videoItem, loops);
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e("## loadFromCache error, 尝试播放下一个动画");
                    playNextAnimation();
                }
            });
        } else {
            SvgaPlayerManager.getInstance().loadFromUrl(url, new SvgaPlayerManager.SvgaListener() {
                @Override
                public void onParseComplete(SVGAVideoEntity videoItem) {
                    showAnimation(videoItem, loops);
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e("## loadFromUrl error, 尝试播放下一个动画");
                    playNextAnimation();
                }
            });
        }
    }

    private void showAnimation(SVGAVideoEntity videoItem, int loops) {
        animationView.setVideoItem(videoItem);
        animationView.setLoops(loops);

        // The video size is stored so that later configuration or layout changes can rescale
        // without the entity.
        currentVideoWidth = videoItem.getVideoSize().getWidth();
        currentVideoHeight = videoItem.getVideoSize().getHeight();

        applyAnimationScale(currentVideoWidth, currentVideoHeight);

        animationView.startAnimation();
    }

    private void applyAnimationScale(double videoWidth, double videoHeight) {
        View decorView = getWindow() != null ? getWindow().getDecorView() : null;
        int width, height;
        // The decor size is preferred; before the first layout it is zero, so the real display
        // metrics are used instead.
        if (decorView != null && decorView.getWidth() > 0 && decorView.getHeight() > 0) {
            width = decorView.getWidth();
            height = decorView.getHeight();
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            } else {
                getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            width = dm.widthPixels;
            height = dm.heightPixels;
        }

        // Portrait keeps a scale of 1 and relies on CENTER_CROP, while landscape scales by width
        // alone; for example, a width of 2400 against a 750-wide video gives a scale of 3.2, and
        // height is not considered.
        float scaleValue = 1f;
        if (isLandscape) {
            scaleValue = (float) (width / videoWidth);
        }

        animationView.setScaleX(scaleValue);
        animationView.setScaleY(scaleValue);
    }

    private void playNextAnimation() {
        // Called both from onFinished and from load errors, and each call moves the index one
        // step.
        currentAnimationIndex++;
        LogUtil.i("playNextAnimation currentAnimationIndex =" + currentAnimationIndex);

        loadCurrentAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave in the middle of the queue; all other keys
        // behave as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The listener is called once and then cleared, so a later destroy cannot fire it again.
        if (closeListener != null) {
            closeListener.onActivityClosed();
            closeListener = null;
        }
        SvgaPlayerManager.getInstance().destroy();
        super.onDestroy();
    }

    public interface OnActivityCloseListener {
        void onActivityClosed();
    }
}
