/*
 * Runs the compatibility check in two steps. checkUpdate sends the request asynchronously and
 * parks the reply in FusionSdkContext.checkCompatUpdateRsp, and checkState later reads that field
 * to decide whether login may go on or the update screen opens. A failed request stores null, and
 * a checkState call made before any reply has been stored also sees null, so login is not held
 * back in either case.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtils;

/**
 * 兼容性更新：初始化成功后查询当前游戏包是否仍被支持，不支持时登录前必须先更新
 */
public class AppCompatUpdateManager {

    /**
     * Volatile, with double-checked locking in getInstance, so only one instance is created across
     * threads.
     */
    private static volatile AppCompatUpdateManager sInstance;

    private AppCompatUpdateManager() {
    }

    public static AppCompatUpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (AppCompatUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new AppCompatUpdateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 结果保存在 FusionSdkContext.checkCompatUpdateRsp，由 checkState 在登录时使用
     */
    public void checkUpdate(Context context) {
        OkHttpAsyncTask<CheckCompatUpdateResponse> task = new OkHttpAsyncTask<>(new IResponse<CheckCompatUpdateResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(CheckCompatUpdateResponse t) {
                FusionSdkContext.checkCompatUpdateRsp = t;
            }

            @Override
            public void onError(ValroVanFusionException e) {
                FusionSdkContext.checkCompatUpdateRsp = null;
            }
        }, CheckCompatUpdateResponse.class, context, false);
        task.execute(NetMsgHandler.createCheckCompatRequest(context));
    }

    /**
     * @return true 可以继续登录；false 已打开更新界面（没有结果或检查失败时不拦截）
     */
    public boolean checkState(Activity activity) {
        CheckCompatUpdateResponse rsp = FusionSdkContext.checkCompatUpdateRsp;
        // All four conditions must hold to block login; for example, is_update "1" with an empty
        // download_url still returns true.
        if (rsp == null || rsp.data == null || !rsp.data.isUpdate() || StringUtils.isEmpty(rsp.data.getDownload_url())) {
            return true;
        }
        ValroVanUpdateActivity.showUpdate(activity, rsp.data.getDownload_url(), rsp.data.getTitle(), rsp.data.getContent());
        return false;
    }
}
