/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network;

import android.content.Context;

public final class InitializationConfig {

    private final int mConnectTimeout;
    private final int mReadTimeout;
    private final NetworkExecutor mNetworkExecutor;
    private final int mRetryCount;

    private InitializationConfig(Builder builder) {
        mConnectTimeout = builder.mConnectTimeout;
        mReadTimeout = builder.mReadTimeout;
        // An unset executor stays null here, while the library's config puts its own
        // HttpURLConnection executor in its place.
        mNetworkExecutor = builder.mNetworkExecutor;
        mRetryCount = builder.mRetryCount;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public NetworkExecutor getNetworkExecutor() {
        return mNetworkExecutor;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public static final class Builder {
        private int mConnectTimeout = 10 * 1000;
        private int mReadTimeout = 10 * 1000;
        private NetworkExecutor mNetworkExecutor;
        private int mRetryCount;

        /**
         * The context is ignored here, while the library's builder keeps the application context.
         */
        private Builder(Context context) {
        }

        public Builder connectionTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        public Builder networkExecutor(NetworkExecutor executor) {
            mNetworkExecutor = executor;
            return this;
        }

        public Builder retry(int count) {
            mRetryCount = count;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
