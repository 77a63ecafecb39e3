/*
 * Shows a rebate reward dialog whose layout and view ids are all looked up by name through
 * ResourcesUtil. The close icon only dismisses. The get button dismisses, asks RebateManger to
 * receive the reward for the stored tk and type, then pulses the float view. A static registry
 * lets callers record dialogs and later dismiss them all together, each one on its own Activity's
 * UI thread.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 返利奖励领取弹窗：显示奖励说明，"领取" 提交该奖励的 tk，红包入口跳动提示
 */
public class RedBateGetDialog extends Dialog {

    /**
     * Shared by all threads and guarded by synchronizing on the list itself; entries stay here
     * until the next disRedBateDialogs call clears them.
     */
    private static final List<RedBateGetDialog> sDialogs = new ArrayList<>();

    private final Activity mActivity;
    private final String mDesc;
    private final View mFloatView;
    private final String mTk;
    private final String mType;

    public RedBateGetDialog(Activity activity, String desc, View floatView, String tk, String type, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
        mDesc = desc;
        mFloatView = floatView;
        mTk = tk;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get();
        setContentView(res.getId("ln_redbate_get_dialog", "layout"));
        ((TextView) findViewById(res.getId("ln_redbate_tv_desc", "id"))).setText(mDesc);
        findViewById(res.getId("ln_redbate_iv_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(res.getId("ln_redbate_btn_get", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // mActivity is passed so RebateManger works with the Activity that opened this
                // dialog, not with the dialog's own context.
                RebateManger.getInstance().receiveRebate(mActivity, mTk, mType);
                if (mFloatView != null) {
                    // Grows the entry to 1.3x over 200 ms, then the end action shrinks it back to
                    // 1x over another 200 ms, so one pulse takes 400 ms.
                    mFloatView.animate().scaleX(1.3f).scaleY(1.3f).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mFloatView.animate().scaleX(1f).scaleY(1f).setDuration(200);
                        }
                    });
                }
            }
        });
    }

    /** 登记弹窗，下次 disRedBateDialogs 时一并关闭 */
    public static void redBateGetDialogList(RedBateGetDialog dialog) {
        // Nothing removes duplicates, so one dialog can be listed twice; the isShowing check at
        // dismissal makes the second entry harmless.
        synchronized (sDialogs) {
            sDialogs.add(dialog);
        }
    }

    public static void disRedBateDialogs() {
        final List<RedBateGetDialog> dialogs;
        synchronized (sDialogs) {
            // Copying and clearing under the lock lets the loop run without holding it, and a
            // dialog registered meanwhile waits for the next call.
            dialogs = new ArrayList<>(sDialogs);
            sDialogs.clear();
        }
        for (final RedBateGetDialog dialog : dialogs) {
            // A Dialog must be dismissed on its UI thread, and this method may be called from any
            // thread, so each dismissal is posted to that dialog's own Activity.
            dialog.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips dialogs the user has already closed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
