/*
 * Reports a role's online time through one shared instance and passes every outcome to all
 * registered listeners instead of a per-call callback. An AtomicBoolean admits one upload at a
 * time: upload claims it with compareAndSet, and the task's completion or error releases it before
 * listeners run. Listeners are held in a CopyOnWriteArrayList, so adding or removing one during a
 * callback does not disturb the loop in progress. A listener that throws is logged and skipped, so
 * the rest are still notified.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在线时长上报管理器：全局单例
 * 可在游戏侧集中处理回调
 */
public class OnlineTimeManager {

    private static volatile OnlineTimeManager sInstance;

    /**
     * Each loop over this list works on a snapshot, and addIfAbsent keeps one entry per listener
     * as judged by equals.
     */
    private final CopyOnWriteArrayList<IResponse<UploadOnlineResponse>> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Set by a successful claim in upload and cleared when the request completes or fails. While
     * it is set, further upload calls return without notifying any listener.
     */
    private final AtomicBoolean mIsUploading = new AtomicBoolean(false);

    /**
     * Type code sent with every online-time request.
     */
    private static final int CONST_TYPE = 4;

    private OnlineTimeManager() {
    }

    public static OnlineTimeManager getInstance() {
        if (sInstance == null) {
            synchronized (OnlineTimeManager.class) {
                if (sInstance == null) {
                    sInstance = new OnlineTimeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加回调（可添加多个）
     */
    public void addListener(IResponse<UploadOnlineResponse> listener) {
        if (listener == null) {
            return;
        }
        // 避免重复添加同一个实例
        mListeners.addIfAbsent(listener);
    }

    /**
     * 移除回调
     */
    public boolean removeListener(IResponse<UploadOnlineResponse> listener) {
        // Returns true only if the listener was registered; an unknown or null listener gives
        // false.
        return mListeners.remove(listener);
    }

    /**
     * 清空所有回调
     */
    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * 上报在线时长（不接收外部回调，统一用内部列表）
     */
    public void upload(Context context,
                       String roleId,
                       String serverId,
                       String channel,
                       final long seconds) {

        // A null context, an init that has not succeeded, or an upload already in flight each
        // return without any callback, so such a call is lost without notice.
        if (context == null) {
            return;
        }

        if (!FusionSdkContext.isInitSucc()) {
            return;
        }

        // compareAndSet makes the check and the claim one atomic step, so two threads calling
        // together cannot both start a request.
        if (!mIsUploading.compareAndSet(false, true)) {
            return;
        }

        OkHttpAsyncTask<UploadOnlineResponse> uploadOnlineTask =
                new OkHttpAsyncTask<>(new IResponse<UploadOnlineResponse>() {

                    @Override
                    public void onStart() {
                        for (IResponse<UploadOnlineResponse> listener : mListeners) {
                            try {
                                listener.onStart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete(UploadOnlineResponse t) {

                        // 事件埋点
                        ClsEventManager.online(seconds, FusionSdkContext.loginId);
                        // The flag is cleared before listeners run, so a listener may start the
                        // next upload from inside onComplete.
                        mIsUploading.set(false);
                        for (IResponse<UploadOnlineResponse> listener : mListeners) {
                            try {
                                listener.onComplete(t);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        // Released before notifying, as in onComplete, so a listener can retry
                        // straight from onError.
                        mIsUploading.set(false);
                        notifyError(e);
                    }
                }, UploadOnlineResponse.class, context, false);

        uploadOnlineTask.setCancelAble(false);

        if (uploadOnlineTask.getStatus() != AsyncTask.Status.RUNNING) {
            uploadOnlineTask.execute(
                    NetMsgHandler.createUploadOnlineRequest(
                            roleId,
                            serverId,
                            channel,
                            seconds,
                            CONST_TYPE
                    )
            );
        } else {
            mIsUploading.set(false);
        }
    }

    /**
     * Each listener gets the same exception, and one that throws does not stop the others.
     */
    private void notifyError(ValroVanFusionException e) {
        for (IResponse<UploadOnlineResponse> listener : mListeners) {
            try {
                listener.onError(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isUploading() {
        return mIsUploading.get();
    }
}
