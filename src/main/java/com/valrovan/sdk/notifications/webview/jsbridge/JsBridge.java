/*
 * Dispatches calls from page JavaScript to registered native handlers and sends results back into
 * the page. JavaScript calls onNativeMethods with a JSON message whose method name selects a
 * handler from the map filled by registerHandler; messages for unknown methods are dropped.
 * Replies are built as a call to a named JavaScript function with one escaped single-quoted string
 * argument and run on the WebView's thread.
 */
package com.valrovan.sdk.notifications.webview.jsbridge;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valrovan.sdk.notifications.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class JsBridge {

    public static final String JAVASCRIPT_INTERFACE_NAME = "valrovanJS";

    private final WebView webView;
    /**
     * Plain HashMap with no locking; registering the same method name again replaces the earlier
     * handler.
     */
    private final Map<String, JsMessageHandler> handlers = new HashMap<>();


    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    public void registerHandler(String method, JsMessageHandler handler) {
        handlers.put(method, handler);
    }

    @JavascriptInterface
    public void onNativeMethods(String jsonMessage) {
        LogUtil.i("onNativeMethods: " + jsonMessage);
        JsMessage message = JsMessage.fromJson(jsonMessage);
        String method = message.getMethod();
        // An unknown method name returns silently without logging.
        if (!handlers.containsKey(method)) {
            return;
        }
        JsMessageHandler handler = handlers.get(method);
        if (handler != null) {
            handler.handleMessage(webView, message);
        }
    }

    public void sendResponseToJs(String methodName, String message, ValueCallback<String> callback) {
        // For methodName "cb" and message it's the script becomes javascript:cb('it\'s'); a null
        // message becomes cb('null') because String.format prints null as "null".
        String js = String.format("javascript:%s('%s')", methodName, escapeJsString(message));
        LogUtil.i("sendResponseToJs: " + js);
        // The WebView must be used on its own thread, so the script runs through a post.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19; older versions run the javascript: URL
                // through loadUrl, and the callback is then never invoked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, callback);
                } else {
                    webView.loadUrl(js);
                }
            }
        });
    }

    /** 转义后可安全放入单引号包裹的 JS 字符串字面量 */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled a second time.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

}
