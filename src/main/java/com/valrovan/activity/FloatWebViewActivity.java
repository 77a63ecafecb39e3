/*
 * Shows a web page full screen inside a WebView, with a close button that finishes the screen.
 * Callers launch it through start with the page address in an intent extra, and onCreate loads
 * that address. Web links stay inside the view, while other schemes are handed to whichever app
 * handles them. Back walks the page history first, and onDestroy releases the WebView.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 全屏网页（绑定手机、返利活动、弹窗跳转等），右上角关闭
 */
public class FloatWebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, FloatWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get();
        setContentView(res.getId("ln_float_webview_layout", "layout"));
        mWebView = findViewById(res.getId("ln_float_webview", "id"));
        findViewById(res.getId("ln_float_webview_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // Other schemes (weixin://, alipays://, market://…) go to the app that handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from trying to load a scheme it cannot render.
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's page history and leaves the screen only once there is
        // nothing left to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
