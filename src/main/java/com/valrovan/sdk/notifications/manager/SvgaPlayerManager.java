/*
 * Holds one SVGAParser on the application context, set up once together with the SVGA disk cache,
 * and the animation view currently bound. Callers run init first, then load by url (loadFromCache
 * takes the same path). Each load ends with the entity or an error on a SvgaListener. destroy
 * unbinds the view when an animation page closes; release also drops the parser, so the next init
 * builds it again.
 */
package com.valrovan.sdk.notifications.manager;

import android.content.Context;

import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.valrovan.sdk.notifications.utils.LogUtil;

import java.net.URL;

/**
 * SVGA 播放管理：共享的解析器（带磁盘缓存）和当前绑定的动画 View
 */
public class SvgaPlayerManager {

    public interface SvgaListener {
        void onParseComplete(SVGAVideoEntity videoItem);

        void onError(Exception e);
    }

    private static volatile SvgaPlayerManager instance;

    private SVGAParser parser;
    private SVGAImageView animationView;

    public static SvgaPlayerManager getInstance() {
        if (instance == null) {
            synchronized (SvgaPlayerManager.class) {
                if (instance == null) {
                    instance = new SvgaPlayerManager();
                }
            }
        }
        return instance;
    }

    private SvgaPlayerManager() {
    }

    public void init(Context context, boolean debug) {
        // Repeated init calls do nothing until release clears the parser.
        if (parser != null) {
            return;
        }
        // The application context keeps the parser and cache from holding an activity.
        Context appContext = context.getApplicationContext();
        // 下载的 .svga 写入磁盘缓存，动画页用 SVGACache.isCached 判断是否已下载
        SVGACache.INSTANCE.onCreate(appContext);
        parser = new SVGAParser(appContext);
        if (debug) {
            LogUtil.d("SvgaPlayerManager init");
        }
    }

    public void bindAnimationView(SVGAImageView view) {
        this.animationView = view;
    }

    /**
     * 下载（或读磁盘缓存）并解析，结果回调在主线程；listener 可为 null（仅预加载）
     */
    public void loadFromUrl(final String url, final SvgaListener listener) {
        if (parser == null) {
            // Before init, or after release, the listener gets an error instead of a load.
            notifyError(listener, new IllegalStateException("SvgaPlayerManager not initialized"));
            return;
        }
        try {
            // new URL throws for a malformed url; the catch then reports it to the listener
            // synchronously on the calling thread.
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (listener != null) {
                        listener.onParseComplete(videoItem);
                    }
                }

                @Override
                public void onError() {
                    notifyError(listener, new Exception("svga parse failed: " + url));
                }
            });
        } catch (Exception e) {
            notifyError(listener, e);
        }
    }

    /**
     * 已缓存的动画：解析器对已缓存的 url 直接读 cacheKey 对应的缓存文件
     */
    public void loadFromCache(String cacheKey, String url, SvgaListener listener) {
        // cacheKey is only logged; the load itself goes by url.
        LogUtil.d("loadFromCache key=" + cacheKey);
        loadFromUrl(url, listener);
    }

    private static void notifyError(SvgaListener listener, Exception e) {
        // Errors are logged even when no listener was given.
        LogUtil.e("svga load error: " + e.getMessage());
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * 动画页关闭：停止并解绑它的 View，解析器和缓存保留给下一次
     */
    public void destroy() {
        SVGAImageView view = animationView;
        animationView = null;
        if (view != null) {
            // The callback is detached before stopping; stopAnimation(true) also clears the shown
            // frame.
            view.setCallback(null);
            view.stopAnimation(true);
        }
    }

    /**
     * SDK 销毁：再次 init 时重建解析器
     */
    public void release() {
        destroy();
        // With the parser gone, init's early return no longer applies and a new parser is built.
        parser = null;
    }
}
