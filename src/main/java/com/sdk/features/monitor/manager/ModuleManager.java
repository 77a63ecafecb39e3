/*
 * Sends an error report to the server through NetworkAPI.report and logs the response data when
 * the callback fires. Nothing is returned to the caller.
 */
package com.sdk.features.monitor.manager;

import android.content.Context;

import com.valrovan.sdk.common.core.utils.LogUtil;
import com.sdk.features.monitor.network.NetworkAPI;
import com.sdk.features.monitor.network.http.HttpCallback;
import com.sdk.features.monitor.network.http.Result;

public class ModuleManager {

    public ModuleManager() {

    }

    public static ModuleManager getInstance() {
        return ModuleManager.ModuleManagerHolder.INSTANCE;
    }

    private static class ModuleManagerHolder {
        private final static ModuleManager INSTANCE = new ModuleManager();
    }

    /**
     * 上报异常
     */
    public void reportError(Context context, String type, String eventName, String msg, String ext) {
        // For failures built in DefaultResponseListener.onFailed, getData is null, so the log line
        // shows null.
        NetworkAPI.report(context, type, eventName, msg, ext, new HttpCallback<String>() {
            @Override
            public void onResponse(Result<String> result) {
                LogUtil.d("reportError response: " + result.getData());
            }
        });
    }
}
