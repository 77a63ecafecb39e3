/*
 * Shows a full-screen notice in one of two modes chosen from the launching Intent: a page loaded
 * into a WebView, or an HTML title and body rendered into TextViews. showWebDialog and
 * showNoticeDialog store the caller's OnCloseListener in a static field and then start the
 * activity. onCreate reads the extras and picks the mode. The close button and the back key both
 * report back through that shared listener before finishing.
 */
package com.valrovan.official.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrovan.official.util.StringUtils;

public class NoticeDialogActivity extends BaseActivity {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CONTENT = "extra_content";

    private WebView mWebView;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private ImageButton mCloseIBtn;
    /**
     * Static and overwritten by every show call, so only the listener of the most recent launch is
     * notified; it is not cleared after firing.
     */
    private static OnCloseListener sOnCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public static void showWebDialog(Context context, String url, OnCloseListener listener) {
        sOnCloseListener = listener;
        Intent intent = new Intent(context, NoticeDialogActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Sets only title and content, so the URL extra stays absent and getStringExtra returns null
     * for it in onCreate.
     */
    public static void showNoticeDialog(Context context, String title, String content, OnCloseListener listener) {
        sOnCloseListener = listener;
        Intent intent = new Intent(context, NoticeDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_notice_layout"));
        mWebView = findViewById(id("ln_notice_content_web"));
        mTitleTxt = findViewById(id("ln_notice_title_txt"));
        mContentTxt = findViewById(id("ln_notice_content_txt"));
        mCloseIBtn = findViewById(id("ln_notice_ibtn_close"));
        // Both content views start hidden so that only the one for the chosen mode is made visible
        // below; the title view stays visible in either mode.
        mWebView.setVisibility(View.GONE);
        mContentTxt.setVisibility(View.GONE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // A non-empty url wins: the title and content extras are then ignored, and the title shows
        // the ln_notice_protocol string instead.
        if (StringUtils.isEmpty(url)) {
            if (!StringUtils.isEmpty(content)) {
                // LinkMovementMethod makes anchors in the HTML clickable; without it the spans
                // from Html.fromHtml would render but not respond to taps.
                mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
                mContentTxt.setVisibility(View.VISIBLE);
                mContentTxt.setText(Html.fromHtml(content));
            }
            if (!StringUtils.isEmpty(title)) {
                mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
                mTitleTxt.setText(Html.fromHtml(title));
            }
        } else {
            mTitleTxt.setText(string("ln_notice_protocol"));
            mWebView.setVisibility(View.VISIBLE);
            WebSettings settings = mWebView.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Wide viewport together with overview mode loads the page zoomed out to fit its
            // width, and zoom is then switched off so the user cannot change it.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setBuiltInZoomControls(false);
            mWebView.requestFocus();
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                }
            });
            // Deferring to the default WebViewClient keeps link navigation inside this WebView
            // instead of handing it to another app, which builds the history the close button
            // walks back through.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            mWebView.setDrawingCacheEnabled(false);
            mWebView.loadUrl(url);
        }
        mCloseIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button first steps back through WebView history and only closes once
                // there is nothing to go back to; in text mode nothing was loaded, so it closes on
                // the first tap.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    if (sOnCloseListener != null) {
                        sOnCloseListener.onClose();
                    }
                    NoticeDialogActivity.this.finish();
                }
            }
        });
    }

    /**
     * Unlike the close button, the back key does not walk WebView history: it notifies the
     * listener and lets the default handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (sOnCloseListener != null) {
            sOnCloseListener.onClose();
        }
        super.onBackPressed();
    }
}
