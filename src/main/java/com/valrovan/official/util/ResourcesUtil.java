/*
 * Lazily builds one shared ResourcesUtil from the official SDK context, or from the fusion SDK's
 * init context when that is null.
 */
package com.valrovan.official.util;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionSdkContext;

/**
 * 同 com.valrovan.sdk.util.ResourcesUtil，上下文优先取 ValroVanContext.context。
 */
public class ResourcesUtil extends com.valrovan.sdk.util.ResourcesUtil {
    private static ResourcesUtil sInstance;

    private ResourcesUtil(Context context) {
        super(context);
    }

    public static synchronized ResourcesUtil get() {
        if (sInstance == null) {
            Context context = ValroVanContext.context != null ? ValroVanContext.context : FusionSdkContext.initContext;
            // Fails fast when neither context exists yet; no instance is stored, so a call after
            // init can still succeed.
            if (context == null) {
                throw new IllegalStateException("ResourcesUtil used before SDK init");
            }
            // Built once; a context set later does not change the one bound here.
            sInstance = new ResourcesUtil(context);
        }
        return sInstance;
    }
}
