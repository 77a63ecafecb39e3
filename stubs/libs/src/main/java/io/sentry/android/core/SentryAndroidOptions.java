/*
 * Stand-in for sentry-android's SentryAndroidOptions; not the library itself.
 * The real io.sentry:sentry options plus the Android switches the SDK sets. This stand-in has no
 * ANR watchdog and no native (NDK) crash handler: those switches are kept for the caller only.
 */
package io.sentry.android.core;

import io.sentry.SentryOptions;

public class SentryAndroidOptions extends SentryOptions {

    private boolean anrEnabled = true;
    private long anrTimeoutIntervalMillis = 5000L;
    private boolean enableNdk = true;

    public void setAnrEnabled(boolean anrEnabled) {
        this.anrEnabled = anrEnabled;
    }

    public void setAnrTimeoutIntervalMillis(long anrTimeoutIntervalMillis) {
        this.anrTimeoutIntervalMillis = anrTimeoutIntervalMillis;
    }

    public void setEnableNdk(boolean enableNdk) {
        this.enableNdk = enableNdk;
    }

}
