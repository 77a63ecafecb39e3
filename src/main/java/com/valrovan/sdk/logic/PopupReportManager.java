/*
 * Keeps the last role passed to setRoleBean and sends popup show, jump and close events
 * asynchronously, with that role and server attached. PicPopupManger also reads getRoleId and
 * getServerId when it requests the popup list, and both fall back to "" before any role is set.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 弹窗展示/跳转/关闭上报，带上最近一次进入游戏的角色
 */
public class PopupReportManager {

    private static volatile PopupReportManager sInstance;
    /**
     * Volatile so that a role set on one thread is seen by reports made from another. Each read
     * copies it to a local, so a concurrent reset to null cannot slip between the null check and
     * the getter.
     */
    private volatile GameRoleBean mRoleBean;

    private PopupReportManager() {
    }

    public static PopupReportManager getInstance() {
        if (sInstance == null) {
            synchronized (PopupReportManager.class) {
                if (sInstance == null) {
                    sInstance = new PopupReportManager();
                }
            }
        }
        return sInstance;
    }

    public void setRoleBean(GameRoleBean roleBean) {
        mRoleBean = roleBean;
    }

    String getRoleId() {
        GameRoleBean role = mRoleBean;
        return role == null ? "" : role.getRoleid();
    }

    String getServerId() {
        GameRoleBean role = mRoleBean;
        return role == null ? "" : role.getServer_id();
    }

    /**
     * @param action show / jump / close
     */
    public void report(Context context, int ruleId, String action, String closeType, boolean dontShowToday) {
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse t) {
            }

            @Override
            public void onError(ValroVanFusionException e) {
                e.printStackTrace();
            }
        }, BaseResponse.class, context, false);
        // Failures only print a stack trace; the dontShowToday flag is sent as "1" or "0".
        task.execute(NetMsgHandler.createPopupReportRequest(String.valueOf(ruleId), action, getRoleId(), getServerId(),
                closeType, dontShowToday ? "1" : "0"));
    }
}
