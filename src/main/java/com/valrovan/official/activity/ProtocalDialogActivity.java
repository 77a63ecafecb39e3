/*
 * Shows a terms page in a WebView with agree, cancel and back controls, and remembers per account
 * and version whether the user agreed. showProtocalDialog stores the caller's listener in a static
 * field. It then either starts the activity or calls onAgree at once, based on a boolean kept
 * under the key account_version in a PreferencesHelper store named "protocol". Agreeing in the
 * activity writes that flag before notifying, so a later call with the same account and version
 * skips the page.
 */
package com.valrovan.official.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.StringUtils;

public class ProtocalDialogActivity extends BaseActivity {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_VERSION = "extra_version";
    private static final String EXTRA_ACCOUNT = "extra_account";
    private WebView mWebView;
    private Button mCancelButton;
    private Button mAgreeButton;
    private ImageView mBackImv;
    /**
     * Shared static listener, replaced on every showProtocalDialog call; the button handlers and
     * the back key in onCreate report through whichever listener was stored last.
     */
    private static OnCloseListener sOnCloseListener;


    public interface OnCloseListener {
        void onAgree();
        void onClose();
    }

    public static void showProtocalDialog(Context context, String account, String url, String version, OnCloseListener listener) {
        sOnCloseListener = listener;
        PreferencesHelper preferencesHelper = new PreferencesHelper(context,"protocol");
        // The page is shown when is_barrage is set and the flag for this account and version is
        // still false, or when no listener was given. For example, account "u1" and version "2"
        // check the key "u1_2"; once that key is true, a non-null listener gets onAgree without
        // any screen.
        if ((ValroVanContext.initResultBean.is_barrage && !preferencesHelper.getBoolean(account + "_" + version, false)) || listener == null) {
            Intent intent = new Intent(context, ProtocalDialogActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_VERSION, version);
            intent.putExtra(EXTRA_ACCOUNT, account);
            context.startActivity(intent);
        } else{
            listener.onAgree();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_protocal_layout"));
        mWebView = findViewById(id("ln_notice_content_web"));
        mAgreeButton = findViewById(id("ln4_protocal_agree"));
        mCancelButton = findViewById(id("ln4_protocal_cancel"));
        mBackImv = findViewById(id("imv_protocol_back"));

        mWebView.setVisibility(View.GONE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        final String protocal_version = getIntent().getStringExtra(EXTRA_VERSION);
        final String account = getIntent().getStringExtra(EXTRA_ACCOUNT);

        // With an empty url the WebView stays hidden and none of the three controls gets a click
        // listener, leaving the back key as the only way out.
        if (!StringUtils.isEmpty(url)) {
            mWebView.setVisibility(View.VISIBLE);
            WebSettings settings = mWebView.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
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
            // Returning the default lets links open inside this WebView, which builds the history
            // that the back image steps through.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            mWebView.setDrawingCacheEnabled(false);
            mWebView.loadUrl(url);

            mAgreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesHelper preferencesHelper = new PreferencesHelper(ProtocalDialogActivity.this, "protocol");
                    // Writes the same account_version key that showProtocalDialog checks, so this
                    // account and version is not asked again; cancel and back store nothing, so
                    // the page returns next time.
                    preferencesHelper.setBoolean(account + "_" + protocal_version, true);
                    if (sOnCloseListener != null) {
                        sOnCloseListener.onAgree();
                    }
                    ProtocalDialogActivity.this.finish();
                }
            });
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sOnCloseListener != null) {
                        sOnCloseListener.onClose();
                    }
                    ProtocalDialogActivity.this.finish();
                }
            });

            mBackImv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back through web history first and only reports onClose and finishes
                    // once there is none left.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        if (sOnCloseListener != null) {
                            sOnCloseListener.onClose();
                        }
                        ProtocalDialogActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Reports onClose rather than onAgree and does not walk web history.
     */
    @Override
    public void onBackPressed() {
        if (sOnCloseListener != null) {
            sOnCloseListener.onClose();
        }
        super.onBackPressed();
    }
}
