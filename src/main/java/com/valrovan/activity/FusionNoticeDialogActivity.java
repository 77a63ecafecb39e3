/*
 * Shows a titled notice dialog by delegating to NoticeDialogActivity.showNoticeDialog and adapting
 * its close callback to the local OnNoticeListener, so callers never handle the official listener
 * type; a null listener is allowed and simply receives nothing.
 */
package com.valrovan.activity;

import android.content.Context;

import com.valrovan.official.activity.NoticeDialogActivity;

/**
 * 融合公告弹窗（登录/支付公告）：与官方 NoticeDialogActivity 共用同一界面
 * （ln_notice_layout：标题、内容、关闭按钮），关闭时回调 OnNoticeListener
 */
public class FusionNoticeDialogActivity {

    public interface OnNoticeListener {
        void onClose();
    }

    public static void showNoticeDialog(Context context, String title, String content, final OnNoticeListener listener) {
        NoticeDialogActivity.showNoticeDialog(context, title, content, new NoticeDialogActivity.OnCloseListener() {
            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }
}
