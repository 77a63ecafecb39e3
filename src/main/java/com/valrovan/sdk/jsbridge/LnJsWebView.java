/*
 * WebView for built-in H5 pages that talks to the page in both directions. The constructor applies
 * one fixed set of WebSettings, registers a JavaScript bridge object the page can call, and
 * installs a chrome client that routes file picking to the file-choose code. Native code answers
 * the page through post, which serializes a CallJsRequest with Gson and runs it as a javascript:
 * URL in the current page.
 */
package com.valrovan.sdk.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.ln.Gson;
import com.valrovan.sdk.jsbridge.dto.CallJsRequest;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.reactive.WebViewJavaScriptFunctionImpl;

/**
 * 内置h5 webView扩展
 * 
 */
public class LnJsWebView extends WebView {

    /**
     * Only this two-argument constructor, the one layout inflation uses, is declared, so every
     * instance gets the settings below.
     */
    public LnJsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSetting();
    }

    private void initWebSetting() {
        // The settings change this view's own WebSettings and are all applied in the constructor,
        // so JavaScript and the bridge are in place before any later loadUrl.
        WebSettings setting = getSettings();
        //设置是否支持 Viewport属性
        setting.setUseWideViewPort(true);
        //缩放到屏幕的大小
        setting.setLoadWithOverviewMode(true);
        //设置是否可以访问本地文件
        setting.setAllowFileAccess(false);
        //设置是否自动加载图片
        setting.setLoadsImagesAutomatically(true);
        //设置默认编码
        setting.setDefaultTextEncodingName("utf-8");
        //是否支持多窗口
        setting.setSupportMultipleWindows(true);
        //设置是否启用地理定位
        setting.setGeolocationEnabled(true);
        //设置是否启用插件
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置页面布局方式
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置使页面支持javascript
        setting.setJavaScriptEnabled(true);
        //缩放到屏幕的大小
        setting.setLoadWithOverviewMode(true);
        //不使用缓存，只从网络加载
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启DOM storage API 功能
        setting.setDomStorageEnabled(true);
        //设置是否支持Zoom
        setting.setSupportZoom(false);
        //设置文字缩放比例
        setting.setTextZoom(100);
        //设置是否支持手势控制缩放
        setting.setBuiltInZoomControls(false);
        //设置javascript可以打开窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置最小文字的尺寸大小
        setting.setMinimumFontSize(1);
        //扩展leniuJS用于和h5交互
        addJavascriptInterface(new WebViewJavaScriptFunctionImpl(), "valrovanJS");
        //网页选择文件交给游戏 Activity 的 ChooseFileManager（SdkAgent 登记在 RxUtil）
        setWebChromeClient(new ChooseFileManager.ChooseFileChromeClient());
        //请求焦点
        requestFocus();
        //禁用绘制缓存
        setDrawingCacheEnabled(false);
    }

    /**
     * 调用h5 js 方法回调
     *
     * @param functionName
     * @param status
     * @param params
     */
    public void post(String functionName, int status, String... params) {
        // Packs the arguments into a CallJsRequest and delegates, e.g. post("pay", 0, "ok") sends
        // status 0, funcName "pay" and params ["ok"].
        CallJsRequest response = new CallJsRequest();
        response.setStatus(status);
        response.setFuncName(functionName);
        response.setParams(params);
        post(response);
    }

    /**
     * 调用h5 js 方法回调
     *
     * @param jsRequest
     */
    public void post(CallJsRequest jsRequest) {
        // The page's global shareCallBack is always the function run, whatever funcName holds; the
        // request is serialized by a new Gson and inlined as its single argument, so the page
        // receives it as an object literal.
        loadUrl(String.format("javascript:%s(%s);", "shareCallBack", new Gson().toJson(jsRequest)));
    }
}
