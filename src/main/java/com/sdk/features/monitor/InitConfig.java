package com.sdk.features.monitor;

import android.content.Context;

/**
 * 初始化 SDK 配置
 */
public final class InitConfig {
    private final Context context;
    private final int connectTimeout;
    private final int readTimeout;
    private final String url;
    private final int appId;
    private final String campaign;
    private final int packageVersion;
    private final String uuid;
    private final boolean debug;

    /**
     * Copies every builder value into final fields, so later builder calls do not change an
     * already built config.
     */
    private InitConfig(Builder builder) {
        this.context = builder.context;
        this.connectTimeout = builder.connectTimeout;
        this.url = builder.url;
        this.readTimeout = builder.readTimeout;
        this.appId = builder.appId;
        this.campaign = builder.campaign;
        this.packageVersion = builder.packageVersion;
        this.uuid = builder.uuid;
        this.debug = builder.debug;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取连接超时
     *
     * @return 获取连接超时
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 获取读超时
     *
     * @return 获取读超时
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * 服务地址
     *
     * @return 服务地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 应用 ID
     *
     * @return 应用 ID
     */
    public int getAppId() {
        return appId;
    }

    /**
     * 渠道包
     *
     * @return 渠道包
     */
    public String getCampaign() {
        return campaign;
    }

    /**
     * 应用版本
     *
     * @return 应用版本
     */
    public int getPackageVersion() {
        return packageVersion;
    }

    /**
     * 设备号
     *
     * @return 设备号
     */
    public String getUuid() {
        return uuid;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * 新建配置Builder
     *
     * @param context an app context
     * @return Builder
     */
    public static Builder newBuilder(Context context) {
        // Same as calling new Builder(context), which stores the application context.
        return new Builder(context);
    }

    /**
     * Any setter that is never called leaves its field at the Java default: 0 for ints, null for
     * strings, false for debug. build does not check any field.
     */
    public static final class Builder {
        private final Context context;
        private int connectTimeout;
        private String url;
        private int readTimeout;
        private int appId;
        private String campaign;
        private int packageVersion;
        private String uuid;
        private boolean debug;

        /**
         * Keeps the application context, not the one passed in, so the config never holds the
         * caller's context. A null context throws NullPointerException here.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * 获取连接超时
         *
         * @param connectTimeout 获取连接超时
         * @return Builder
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * 服务地址
         *
         * @param url 服务地址
         * @return Builder
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * 获取读取超时
         *
         * @param readTimeout 获取读取超时
         * @return Builder
         */
        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * 应用 ID
         *
         * @param appId 应用 ID
         * @return Builder
         */
        public Builder appId(int appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 渠道包
         *
         * @param campaign 渠道包
         * @return Builder
         */
        public Builder campaign(String campaign) {
            this.campaign = campaign;
            return this;
        }

        /**
         * 应用版本
         *
         * @param packageVersion 应用版本
         * @return Builder
         */
        public Builder packageVersion(int packageVersion) {
            this.packageVersion = packageVersion;
            return this;
        }

        /**
         * 设备号
         *
         * @param uuid 设备号
         * @return Builder
         */
        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        /**
         * 开启调试开关
         *
         * @param debug 开启调试开关
         * @return Builder
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 构建 Config
         *
         * @return Config
         */
        public InitConfig build() {
            // Each call takes a separate snapshot of the current builder values, so one builder
            // can produce several configs.
            return new InitConfig(this);
        }
    }
}
