/*
 * Starts the official SDK's init request and records its outcome in static fields on
 * ValroVanContext. init sets the status to running, builds the request through NetMsgHandler and
 * runs it on an OkHttpAsyncTask. That task's inner callback writes the result bean and the final
 * status before it forwards each event to the caller's listener, so anything reading initStatus or
 * initResultBean inside the caller's onComplete or onError already sees the new values.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;

/**
 * 官方SDK初始化：请求开关与公告，结果写入 ValroVanContext.initStatus / initResultBean
 */
public class InitialManager {

    private static InitialManager sInstance;

    private InitialManager() {
    }

    /**
     * The context argument is not read; the one instance is created lazily under the class lock.
     */
    public static synchronized InitialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InitialManager();
        }
        return sInstance;
    }

    public void init(Activity activity, final IResponse<InitializeResponse> listener) {
        // Set before the request is built, so other code can tell an init is in flight until a
        // callback below sets success or failure.
        ValroVanContext.initStatus = ValroVanContext.INIT_RUNNING;
        // Falls back to the SDK-wide context when no Activity is given, and the task and the
        // request builder use the same context.
        Context context = activity != null ? activity : ValroVanContext.context;
        OkHttpAsyncTask<InitializeResponse> task = new OkHttpAsyncTask<InitializeResponse>(new IResponse<InitializeResponse>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete(InitializeResponse response) {
                // A response without data keeps any earlier initResultBean, and the status below
                // still becomes success.
                if (response.data != null) {
                    ValroVanContext.initResultBean = response.data;
                }
                ValroVanContext.initStatus = ValroVanContext.INIT_SUCCESS;
                if (listener != null) {
                    listener.onComplete(response);
                }
            }

            @Override
            public void onError(ValroVanException e) {
                ValroVanContext.initStatus = ValroVanContext.INIT_FAILURE;
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }, InitializeResponse.class, context);
        task.execute(NetMsgHandler.createInitRequest(context));
    }
}
