/*
 * Immutable holder for six string values that ClsLogItemBuilder writes into every log. Values are
 * set through a Builder. Any field not set stays "". A setter stores its argument as given,
 * including null, and the log builder leaves out both null and "" values.
 */
package com.valrovan.sdk.common.cls.config;

public class ClsBaseParams {

    private final String gameLabel;
    private final String appId;
    private final String deviceId;
    private final String advId;
    private final String packageVer;
    private final String channelSdk;

    /**
     * Copies the builder's current values, so later setter calls on the same builder don't change
     * an object that was already built.
     */
    private ClsBaseParams(Builder builder) {
        this.gameLabel = builder.gameLabel;
        this.appId = builder.appId;
        this.deviceId = builder.deviceId;
        this.advId = builder.advId;
        this.packageVer = builder.packageVer;
        this.channelSdk = builder.channelSdk;
    }

    public String getGameLabel() {
        return gameLabel;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAdvId() {
        return advId;
    }

    public String getPackageVer() {
        return packageVer;
    }

    public String getChannelSdk() {
        return channelSdk;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * An unset field stays "" rather than null, so its getter never returns null unless a
         * setter was given null.
         */
        private String gameLabel = "";
        private String appId = "";
        private String deviceId = "";
        private String advId = "";
        private String packageVer = "";
        private String channelSdk = "";

        private Builder() {
        }

        public Builder gameLabel(String gameLabel) {
            this.gameLabel = gameLabel;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder advId(String advId) {
            this.advId = advId;
            return this;
        }

        public Builder packageVer(String packageVer) {
            this.packageVer = packageVer;
            return this;
        }

        public Builder channelSdk(String channelSdk) {
            this.channelSdk = channelSdk;
            return this;
        }

        /**
         * May be called repeatedly; each call returns an independent snapshot of the builder's
         * values at that moment.
         */
        public ClsBaseParams build() {
            return new ClsBaseParams(this);
        }
    }
}
