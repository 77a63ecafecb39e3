/*
 * Builds one shared instance from FusionSdkContext.initContext the first time get runs, then
 * resolves resource names to ids in the host app's package. Calling get before that context is set
 * throws IllegalStateException. Once the instance exists it keeps its first context, even if
 * initContext changes later.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Resources;

import com.valrovan.sdk.common.FusionSdkContext;

/**
 * 按名称查找宿主包内资源 id（getIdentifier）。上下文取自 FusionSdkContext.initContext（valroVanInit 时写入）。
 */
public class ResourcesUtil {
    private static ResourcesUtil sInstance;
    private final Context mContext;

    protected ResourcesUtil(Context context) {
        // Falls back to the given context when it has no application context, so mContext is not
        // null for a non-null argument.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResourcesUtil get() {
        if (sInstance == null) {
            if (FusionSdkContext.initContext == null) {
                throw new IllegalStateException("ResourcesUtil used before SDK init");
            }
            sInstance = new ResourcesUtil(FusionSdkContext.initContext);
        }
        return sInstance;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public int getId(String name, String type) {
        // getIdentifier returns 0 when no resource has this name and type, so a wrong name gives 0
        // rather than an exception.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getStyle(String name) {
        return getId(name, "style");
    }

    public int getString(String name) {
        return getId(name, "string");
    }
}
