/*
 * Checks for a new client version before login when the init result enables updates. The outcome
 * reaches UpdateCallback as an update flag plus download url, title and content. The check
 * response is also kept in FusionSdkContext.checkUpdateRsp.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtils;

/**
 * 版本更新检查（登录前）：初始化结果打开了更新开关（is_update=1）时向服务端查询
 */
public class UpdateManger {

    private static volatile UpdateManger sInstance;

    public interface UpdateCallback {
        void callback(boolean isUpdate, String downloadUrl, String title, String content);
    }

    private UpdateManger() {
    }

    public static UpdateManger getInstance() {
        if (sInstance == null) {
            synchronized (UpdateManger.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManger();
                }
            }
        }
        return sInstance;
    }

    /**
     * The callback always runs once, on the main thread. A failed check counts as "no update" so
     * that login is not blocked.
     */
    public void checkUpdate(Activity activity, final UpdateCallback callback) {
        // Without an init result, or with updates switched off, no request is sent and the
        // callback runs at once on the calling thread with empty strings.
        if (FusionSdkContext.initResult == null || !FusionSdkContext.initResult.isUpdate()) {
            callback.callback(false, "", "", "");
            return;
        }
        OkHttpAsyncTask<CheckUpdateResponse> task = new OkHttpAsyncTask<>(new IResponse<CheckUpdateResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(CheckUpdateResponse t) {
                // The response is stored even when it offers no update.
                FusionSdkContext.checkUpdateRsp = t;
                // An update needs both the data flag and a non-empty download url; a flag with an
                // empty url counts as no update. Title and content are passed on as received.
                if (t.data != null && t.data.isUpdate() && !StringUtils.isEmpty(t.data.getDownload_url())) {
                    callback.callback(true, t.data.getDownload_url(), t.data.getTitle(), t.data.getContent());
                } else {
                    callback.callback(false, "", "", "");
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // Empty strings are passed, matching the no-update branch above.
                callback.callback(false, "", "", "");
            }
        }, CheckUpdateResponse.class, activity, false);
        task.execute(NetMsgHandler.createCheckUpdateRequest(activity));
    }
}
