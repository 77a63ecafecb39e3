/*
 * Stand-in for sentry-android's SentryAndroid; not the library itself.
 * It starts the real io.sentry:sentry client (Sentry.init) with SentryAndroidOptions, after naming
 * the release from the app's package and version and keeping envelopes in the app's cache dir.
 */
package io.sentry.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

import io.sentry.Sentry;

public final class SentryAndroid {

    private SentryAndroid() {
    }

    public static void init(Context context, Sentry.OptionsConfiguration<SentryAndroidOptions> configuration) {
        SentryAndroidOptions options = new SentryAndroidOptions();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            options.setRelease(info.packageName + "@" + info.versionName);
        } catch (Exception ignored) {
        }
        options.setCacheDirPath(new File(context.getCacheDir(), "sentry").getAbsolutePath());
        configuration.configure(options);
        Sentry.init(options);
    }
}
