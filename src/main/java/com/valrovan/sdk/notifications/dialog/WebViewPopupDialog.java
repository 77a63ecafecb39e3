/*
 * Shows a non-cancelable popup that hosts a WebView loading a URL, with optional data appended as
 * a Base64 query parameter, next to a close button. The Builder collects the URL, action, data and
 * reference sizes. initView creates the WebView, registers a JsBridge with "action" and "getData"
 * handlers, and keeps the page hidden until it finishes loading. applyWebViewDimensions scales the
 * container from the reference sizes to the current screen. Size changes only rerun that sizing,
 * while orientation and configuration changes destroy and rebuild the WebView first. Every dismiss
 * destroys the WebView and calls onCloseDialog; the page's action button also dismisses and then
 * reports the action and data.
 */
package com.valrovan.sdk.notifications.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.sdk.notifications.utils.Base64CoderUtil;
import com.valrovan.sdk.notifications.utils.LogUtil;
import com.valrovan.sdk.notifications.utils.ResourceUtil;
import com.valrovan.sdk.notifications.webview.handlers.ActionHandler;
import com.valrovan.sdk.notifications.webview.handlers.GetDataHandler;
import com.valrovan.sdk.notifications.webview.jsbridge.JsBridge;

import java.net.URLEncoder;

public class WebViewPopupDialog extends BaseDialog implements View.OnClickListener {

    private String url;
    /**
     * Not used for loading; it is only returned to the listener through onActionClick.
     */
    private String action;
    /**
     * Sent to the page twice in the same encoding: appended to the URL and returned by the getData
     * bridge handler.
     */
    private String data;
    /**
     * Reference width and height of the popup in the same design units as fullWidth; the ratio
     * fullWidth to screen width scales them.
     */
    private int webviewWidth;
    private int webviewHeight;
    private int fullWidth;
    private int fullHeight;
    private FrameLayout flContainer;
    private WebView webView;
    private ImageView ivClose;

    private OnWebViewDialogDismissListener listener;

    /**
     * Bound to the main looper, so the action callback's dismiss and listener call run on the UI
     * thread whichever thread the bridge calls from.
     */
    private Handler handler;// 用户点击webview中的Action按钮时处理某些事件

    public static class Builder {
        private final Context context;
        private String url;
        private String action;
        private String data;
        /**
         * -1 means unset, and applyWebViewDimensions returns early when the width, height or
         * fullWidth is not positive, leaving the container at its layout size.
         */
        private int wvWidth = -1;
        private int wvHeight = -1;
        private int fullWidth = -1;
        private int fullHeight = -1;
        private OnWebViewDialogDismissListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setOnWebViewDialogDismissListener(OnWebViewDialogDismissListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setWvWidth(int wvWidth) {
            this.wvWidth = wvWidth;
            return this;
        }

        public Builder setWvHeight(int wvHeight) {
            this.wvHeight = wvHeight;
            return this;
        }

        public Builder setFullWidth(int fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public Builder setFullHeight(int fullHeight) {
            this.fullHeight = fullHeight;
            return this;
        }

        public WebViewPopupDialog build() {
            return new WebViewPopupDialog(this);
        }
    }

    public WebViewPopupDialog(Builder builder) {
        super(builder.context);
        this.url = builder.url;
        this.action = builder.action;
        this.data = builder.data;
        this.webviewWidth = builder.wvWidth;
        this.webviewHeight = builder.wvHeight;
        this.fullWidth = builder.fullWidth;
        this.fullHeight = builder.fullHeight;
        this.listener = builder.listener;

        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot close the popup; it closes through the close button, the page's
        // action, or an explicit dismiss call.
        setCancelable(false);
        initView();
    }

    @Override
    protected void onSizeChanged() {
        // The container exists only after onCreate has run initView.
        if (flContainer == null) {
            return;
        }
        // Posted so the new window size is in place before the container is resized.
        flContainer.post(new Runnable() {
            @Override
            public void run() {
                applyWebViewDimensions();
            }
        });
    }

    @Override
    protected void onOrientationChanged() {
        recreateWebViewContent();
    }

    @Override
    protected void onConfigChanged() {
        recreateWebViewContent();
    }

    /**
     * The old WebView is torn down before initView builds a fresh one and reloads the URL, so any
     * page state from before the change is lost.
     */
    private void recreateWebViewContent() {
        destroyWebView();
        initView();
        if (flContainer != null) {
            flContainer.post(new Runnable() {
                @Override
                public void run() {
                    applyWebViewDimensions();
                }
            });
        }
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutIdByName(getContext(), "ln_notifications_dialog_webview_popup"));

        flContainer = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_fl_container"));
        flContainer.setBackgroundColor(Color.TRANSPARENT);
        ivClose = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_iv_close"));
        ivClose.setOnClickListener(this);

        // A new WebView is created on each initView and added to the container in code rather than
        // taken from the layout.
        webView = new WebView(getContext());
        WebSettings ws = webView.getSettings();
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // JavaScript must stay enabled for the page to call the bridge interface added below.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setSupportZoom(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setBuiltInZoomControls(false);
        // INVISIBLE keeps the WebView's layout space but draws nothing until onPageFinished
        // reveals it.
        webView.setVisibility(View.INVISIBLE);
        // Runs before addView; it gives the WebView FrameLayout params, which suit the FrameLayout
        // container it joins next.
        applyWebViewDimensions();
        webView.setBackgroundColor(Color.TRANSPARENT);
        flContainer.addView(webView);

        JsBridge jsBridge = getJsBridge();
        webView.addJavascriptInterface(jsBridge, JsBridge.JAVASCRIPT_INTERFACE_NAME);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setDrawingCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This switch is static and applies to every WebView in the process, not only this
            // one.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        String loadUrl = getUrlWithData(url, data);
        webView.loadUrl(loadUrl);
    }

    private void applyWebViewDimensions() {
        if (webView == null || flContainer == null) {
            return;
        }
        // With no reference sizes the method leaves the layout sizes alone.
        if (getWindow() == null || webviewWidth <= 0 || webviewHeight <= 0 || fullWidth <= 0) {
            return;
        }

        DisplayMetrics displayMetrics = getRealDisplayMetrics();
        Rect windowFrame = getWindowVisibleFrame();
        // Space comes from the window's visible frame; an empty frame, as before layout, aborts
        // the pass.
        int availableWidth = windowFrame.width();
        int availableHeight = windowFrame.height();
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        int screenWidthPx = displayMetrics.widthPixels;
        int closeButtonReservedWidth = 0;
        // Only in landscape is the close button's left margin plus declared width kept free,
        // because it sits beside the page; the declared width is in pixels only when the layout
        // gives a fixed size.
        if (isLandscape() && ivClose != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ivClose.getLayoutParams();
            if (marginLayoutParams != null) {
                closeButtonReservedWidth = marginLayoutParams.leftMargin + marginLayoutParams.width;
            }
        }
        int targetMaxWidth = availableWidth - closeButtonReservedWidth;
        float webviewAspectRatio = webviewWidth * 1.0f / webviewHeight;
        // Example: screen 2400 px, reference 1280×720 with fullWidth 2400 gives 1280×720; with
        // only 600 px of height the second check makes it 1066×600.
        int containerWidth = (int) (screenWidthPx * (webviewWidth * 1.0f / fullWidth));
        int containerHeight = (int) (containerWidth / webviewAspectRatio);

        // The width limit is applied first, then the height limit, which can only shrink the width
        // further and never grows it back.
        if (containerWidth > targetMaxWidth) {
            containerWidth = targetMaxWidth;
            containerHeight = (int) (containerWidth / webviewAspectRatio);
        }
        if (containerHeight > availableHeight) {
            containerHeight = availableHeight;
            containerWidth = (int) (containerHeight * webviewAspectRatio);
        }

        containerWidth = Math.max(0, containerWidth);
        containerHeight = Math.max(0, containerHeight);

        // Edits the container's existing params, which setContentView supplied from the layout;
        // weight 0 stops a LinearLayout parent from stretching it past the computed size.
        ViewGroup.LayoutParams containerLayoutParams = flContainer.getLayoutParams();
        containerLayoutParams.width = containerWidth;
        containerLayoutParams.height = containerHeight;
        if (containerLayoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) containerLayoutParams).weight = 0;
        }
        flContainer.setLayoutParams(containerLayoutParams);
        // The WebView fills whatever size the container now has.
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private JsBridge getJsBridge() {
        JsBridge jsBridge = new JsBridge(webView);
        // dismiss runs before onActionClick, so the listener always receives onCloseDialog before
        // onActionClick for the same tap.
        jsBridge.registerHandler("action", new ActionHandler(new ActionHandler.OnActionHandlerListener() {
            @Override
            public void onActionClick() {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            if (listener != null) {
                                listener.onActionClick(action, data);
                            }
                        }
                    });
                }
            }
        }));
        jsBridge.registerHandler("getData", new GetDataHandler(new GetDataHandler.OnGetDataHandlerListener() {
            @Override
            public void onGetData(String callbackId) {
                // Answers with the same Base64 and URL-encoded form used in the query string, read
                // from the data field at the moment of the request.
                jsBridge.sendResponseToJs(callbackId, dataByBase64(data), null);
            }
        }));
        return jsBridge;
    }

    /**
     * Appends "?data=" when the URL has no query yet and "&data=" otherwise; url must be non-null
     * whenever data is set, because contains is called on it.
     */
    private String getUrlWithData(String url, String data) {
        String loadUrl;
        if (data == null) {
            loadUrl = url;
        } else {
            if (url.contains("?")) {
                loadUrl = url + "&data=" + dataByBase64(data);
            } else {
                loadUrl = url + "?data=" + dataByBase64(data);
            }
        }
        return loadUrl;
    }

    /**
     * Base64 is URL-encoded as well so characters such as +, / and = survive in a query string; on
     * any exception the raw data is returned, even when only the URL-encoding step failed.
     */
    private String dataByBase64(String data) {
        String base64Data = data;
        try {
            String base64 = Base64CoderUtil.encodeString(data);
            base64Data = URLEncoder.encode(base64, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Data;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        if (v.getId() == ivClose.getId()) {
            dismiss();
        }
    }

    /**
     * Pausing and resuming follow the window's attach state, and both skip a WebView that has
     * already been destroyed.
     */
    @Override
    public void onDetachedFromWindow() {
        if (webView != null) {
            webView.onPause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void dismiss() {
        // The WebView is destroyed and the listener is told on every dismiss path, before the base
        // class closes the window.
        destroyWebView();
        if (listener != null) {
            listener.onCloseDialog();
        }
        super.dismiss();
    }

    /**
     * The WebView is paused and cleared, detached from its parent and then destroyed; nulling the
     * field makes a second call and the lifecycle hooks skip it.
     */
    private void destroyWebView() {
        if (webView == null) {
            return;
        }
        webView.onPause();
        webView.clearHistory();
        webView.clearCache(true);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Any URL starting with "http" loads inside this same WebView; other schemes return
            // false and are left to the WebView's default handling. This overload is called only
            // on API 24 and above.
            if (url.startsWith("https") || url.startsWith("http")) {
                view.loadUrl(url);
                return true;
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the current WebView is revealed, so a late callback from an older, destroyed
            // instance changes nothing.
            if (view == webView) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The page's alert is shown as a native dialog, and the page's script resumes when OK
            // confirms the result.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String logMessage = String.format("JS Console [%s] - %s:%d: %s",
                    consoleMessage.messageLevel().name(),
                    consoleMessage.sourceId(),
                    consoleMessage.lineNumber(),
                    consoleMessage.message());

            // Page console levels map onto the matching log levels; returning true keeps the
            // WebView from also logging the message itself.
            switch (consoleMessage.messageLevel()) {
                case TIP:
                case LOG:
                    LogUtil.d(logMessage);
                    break;
                case WARNING:
                    LogUtil.w(logMessage);
                    break;
                case ERROR:
                    LogUtil.e(logMessage);
                    break;
                default:
                    LogUtil.i(logMessage);
                    break;
            }
            return true;
        }
    }

    /**
     * onCloseDialog fires on every dismiss, while onActionClick fires only after the page's action
     * button.
     */
    public interface OnWebViewDialogDismissListener {
        void onCloseDialog();
        void onActionClick(String action, String data);
    }
}
