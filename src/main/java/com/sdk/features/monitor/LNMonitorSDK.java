/*
 * Static entry point for the monitoring SDK. init copies an InitConfig into the shared
 * ConfigWrapper store, prepares SPUtil with the config's context and hands the whole config to
 * HttpManager. updateUserInfo adds user fields to that same store later, reportError forwards a
 * report to ModuleManager, and destroy stops HttpManager. init should run before the other calls,
 * since that is where the store and HttpManager get their settings.
 */
package com.sdk.features.monitor;

import android.content.Context;

import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.common.core.utils.SPUtil;
import com.sdk.features.monitor.config.ConfigWrapper;
import com.sdk.features.monitor.manager.ModuleManager;
import com.sdk.features.monitor.network.http.HttpManager;

/**
 * 监控程序的入口类
 */
public class LNMonitorSDK {

    /**
     * 开启 SDK
     *
     * @param config Init config
     */
    public static void init(InitConfig config) {
        // Logging is switched first, so anything logged during the later steps already follows the
        // config's debug flag.
        LogUtil.setDebug(config.isDebug());
        // 更新配置
        ConfigWrapper.getInstance().put(ConfigWrapper.HOST_URL, config.getUrl());
        ConfigWrapper.getInstance().put(ConfigWrapper.APP_ID, config.getAppId());
        ConfigWrapper.getInstance().put(ConfigWrapper.CAMPAIGN, config.getCampaign());
        ConfigWrapper.getInstance().put(ConfigWrapper.PACKAGE_VERSION, config.getPackageVersion());
        ConfigWrapper.getInstance().put(ConfigWrapper.UUID, config.getUuid());
        // 存储
        SPUtil.init(config.getContext());
        // 初始化 HttpManager 以及更新配置
        HttpManager.getInstance().init(config);
    }

    /**
     * 更新配置
     *
     * @param uid      用户 UID
     * @param roleId   角色 ID
     */
    public static void updateUserInfo(String uid, String roleId) {
        // A null argument is skipped, so a caller can update one field and leave the other's
        // stored value as it was.
        if (uid != null) {
            ConfigWrapper.getInstance().put(ConfigWrapper.LN_UID, uid);
        }
        if (roleId != null) {
            // The role ID is stored under the FU_UID key.
            ConfigWrapper.getInstance().put(ConfigWrapper.FU_UID, roleId);
        }
    }

    /**
     * 主动上报 client 信息
     *
     * @param context Context
     * @param reporterType 上报类型
     * @param title 错误标题
     * @param content 错误内容
     * @param url 地址
     */
    public static void reportError(Context context, ReporterType reporterType, String title, String content, String url) {
        // The enum is turned into its string code here; for example, SDK_SERVER is passed on as
        // "2". A null reporterType throws NullPointerException.
        ModuleManager.getInstance().reportError(context, reporterType.getValue(), title, content, url);
    }

    /**
     * 释放资源
     */
    public static void destroy() {
        HttpManager.getInstance().stop();
    }

    public enum ReporterType {
        SDK_CLIENT("1"),
        SDK_SERVER("2"),
        CHANNEL_CLIENT("3");

        private final String value;

        ReporterType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
