/*
 * Base class for AsyncTasks that can show a cancelable loading dialog. onPreExecute posts the
 * dialog only for cancelable tasks on an Activity, and onPostExecute and onCancelled both post its
 * dismissal. One shared Handler therefore creates and removes the dialog on the main thread.
 * Subclasses override doInBackground, which returns null here.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask 基类。setCancelAble(true) 的任务在 Activity 上显示可取消的加载框，
 * 用户取消加载框即取消任务；setCancelAble(false) 的任务在后台静默执行。
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * One main-thread Handler, shared by all tasks, for dialog work.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Context mContext;
    private boolean mCancelAble = false;
    private ProgressDialog mLoading;

    public BaseAsyncTask(Context context) {
        this.mContext = context;
    }

    public void setCancelAble(boolean cancelAble) {
        this.mCancelAble = cancelAble;
    }

    public boolean isCancelAble() {
        return mCancelAble;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!mCancelAble || !(mContext instanceof Activity)) {
            return;
        }
        // Posted to the main Handler, so the dialog is built on the main thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) mContext;
                // Skips showing when the Activity is closing or the task has already finished or
                // been cancelled by the time the post runs.
                if (activity.isFinishing() || getStatus() == Status.FINISHED || isCancelled()) {
                    return;
                }
                mLoading = ProgressDialog.show(activity, null, null, true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) may interrupt the background thread, and onCancelled then
                        // dismisses the dialog.
                        cancel(true);
                    }
                });
            }
        });
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissLoading();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissLoading();
    }

    private void dismissLoading() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Dismiss errors are ignored, e.g. when the Activity's window is already gone.
                if (mLoading != null && mLoading.isShowing()) {
                    try {
                        mLoading.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                // Cleared in every case, so a later dismiss finds nothing to do.
                mLoading = null;
            }
        });
    }
}
