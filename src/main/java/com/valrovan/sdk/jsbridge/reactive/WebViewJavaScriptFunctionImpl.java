package com.valrovan.sdk.jsbridge.reactive;

/**
 * LnJsWebView 以 "valrovanJS" 暴露给页面的对象。
 * 页面可调用的 @JavascriptInterface 方法在现有代码中没有任何调用方或约定，这里不臆造；
 * 原生回调页面走 LnJsWebView.post → shareCallBack。
 */
public class WebViewJavaScriptFunctionImpl {
}
