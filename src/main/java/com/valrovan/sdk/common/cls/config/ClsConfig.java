/*
 * Immutable settings for starting the CLS producer: context, endpoint, topic id, a secret id and
 * key pair, and a debug flag, built through a Builder. The context is reduced to its application
 * context when build() runs. Every string field defaults to "" when its setter is never called.
 */
package com.valrovan.sdk.common.cls.config;

import android.content.Context;

/**
 * Tencent CLS SDK 初始化配置，使用 Builder 模式构建。
 */
public class ClsConfig {

    private final Context context;
    private final String endpoint;
    private final String topicId;
    private final String secretId;
    private final String secretKey;
    private final boolean debug;

    private ClsConfig(Builder builder) {
        // Keeps the application context rather than the context that was passed in (for example an
        // Activity). A null context passed to newBuilder only fails here, with a
        // NullPointerException at build().
        this.context = builder.context.getApplicationContext();
        this.endpoint = builder.endpoint;
        this.topicId = builder.topicId;
        this.secretId = builder.secretId;
        this.secretKey = builder.secretKey;
        this.debug = builder.debug;
    }

    public Context getContext() {
        return context;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        /**
         * An unset string stays "" rather than null, while a setter stores exactly what it is
         * given.
         */
        private String endpoint = "";
        private String topicId = "";
        private String secretId = "";
        private String secretKey = "";
        private boolean debug = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder topicId(String topicId) {
            this.topicId = topicId;
            return this;
        }

        public Builder secretId(String secretId) {
            this.secretId = secretId;
            return this;
        }

        public Builder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        /**
         * 是否开启 debug 模式，默认 false。
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values. The builder keeps the
         * original context, and only the built config holds the application context.
         */
        public ClsConfig build() {
            return new ClsConfig(this);
        }
    }
}
