/*
 * Keeps at most one pending WebView file-chooser callback per instance. showFileChooser stores the
 * callback and starts the system chooser intent, and onActivityResult answers it with the parsed
 * Uris and clears it. The static ChooseFileChromeClient finds the instance through RxUtil, so the
 * hosting Activity has to register its manager there and forward its onActivityResult here.
 */
package com.valrovan.sdk.jsbridge.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valrovan.sdk.jsbridge.reactive.RxUtil;

/**
 * 网页 &lt;input type=file&gt; 的文件选择：由 Activity 打开系统选择器，结果经 onActivityResult 交回网页
 */
public class ChooseFileManager {

    public static final int REQUEST_CODE_CHOOSE_FILE = 0x5F1;

    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public ChooseFileManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 供 WebChromeClient.onShowFileChooser 调用
     */
    public boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (filePathCallback != null) {
            // 上一次未返回的选择作取消处理
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            // Returning true tells WebView the callback will be answered; on failure the callback
            // is dropped and false reports the chooser as not shown.
            activity.startActivityForResult(params.createIntent(), REQUEST_CODE_CHOOSE_FILE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            filePathCallback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSE_FILE || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared after delivery so that a repeated result for the same request code is ignored.
        filePathCallback = null;
    }

    /**
     * SDK 内 WebView 用的 WebChromeClient：选择文件交给当前登记在 RxUtil 的 ChooseFileManager
     */
    public static class ChooseFileChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            ChooseFileManager manager = RxUtil.get().getChooseManager();
            // Without a registered manager, the chooser is not shown.
            return manager != null && manager.showFileChooser(callback, params);
        }
    }
}
