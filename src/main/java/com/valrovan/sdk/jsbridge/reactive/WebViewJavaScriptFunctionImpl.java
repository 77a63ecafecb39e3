package com.valrovan.sdk.jsbridge.reactive;

/**
 * LnJsWebView 以 "valrovanJS" 暴露给页面的对象。
 * 目前没有页面可调用的 @JavascriptInterface 方法；原生回调页面走 LnJsWebView.post → shareCallBack。
 */
public class WebViewJavaScriptFunctionImpl {
}
