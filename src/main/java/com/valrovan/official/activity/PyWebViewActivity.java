/*
 * Runs a web payment page in a WebView and reports a single outcome through CallbackHelper.
 * startPay puts the page URL and an optional script into the intent. onCreate loads the URL and,
 * after each page finishes loading, runs the script as a javascript: URL. The page ends the flow
 * by calling payResult on the LnPay JS object. The close button, the back key and onDestroy all
 * lead into report(false), and mReported lets only the first reported outcome reach the callback.
 */
package com.valrovan.official.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.StringUtils;

/**
 * 网页支付: 打开订单的支付页, 页面加载完注入服务端给的脚本。支付页通过 JS 对象 LnPay.payResult("success")
 * 告知支付成功; 未告知成功就关闭页面即为未支付。结果经 CallbackHelper 回调, 只回调一次
 */
public class PyWebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_JS = "extra_js";

    private WebView mWebView;
    /**
     * Set by the first report call. Later calls return at once, for example onDestroy after
     * payResult has already reported success.
     */
    private boolean mReported;

    public static void startPay(Context context, String url, String js, long amount) {
        Intent intent = new Intent(context, PyWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_JS, js);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_pay_layout"));
        ((TextView) findViewById(id("ln_title_txt"))).setText(string("ln_pay_title"));
        click("ln_close_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        final String js = getIntent().getStringExtra(EXTRA_JS);
        mWebView = findViewById(id("ln_pay_web"));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The WebView calls payResult on a thread other than the UI thread, so reporting and
        // finishing are posted to the UI thread. Any status other than exactly "success",
        // including null, counts as unpaid.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void payResult(final String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        report("success".equals(status));
                        finish();
                    }
                });
            }
        }, "LnPay");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires for every page loaded in this WebView, including pages
                // reached by navigating inside the payment flow, so the script is injected again
                // on each one.
                if (!StringUtils.isEmpty(js)) {
                    view.loadUrl("javascript:" + js);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void report(boolean paid) {
        if (mReported) {
            return;
        }
        mReported = true;
        if (paid) {
            CallbackHelper.onChargeSuccess();
        } else {
            CallbackHelper.onChargeFailure(-102, string("ln_pay_unpaid"));
        }
    }

    /**
     * Going back in the page history comes first. Only when there is no history left does closing
     * count as unpaid and finish the activity.
     */
    private void close() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            report(false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without an explicit result. If payResult or close already reported,
        // mReported turns this into a no-op.
        report(false);
        super.onDestroy();
    }
}
