/*
 * Official-package base for async tasks. It adds nothing and only passes the context to the SDK
 * BaseAsyncTask constructor.
 */
package com.valrovan.official.common;

import android.content.Context;

/**
 * 同 com.valrovan.sdk.common.BaseAsyncTask（setCancelAble(true) 时显示可取消的加载框）。
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends com.valrovan.sdk.common.BaseAsyncTask<Params, Progress, Result> {

    public BaseAsyncTask(Context context) {
        super(context);
    }
}
