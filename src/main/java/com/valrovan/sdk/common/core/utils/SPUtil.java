/*
 * Opens the private "ln_sdk_sp" preferences file once, from the application context of the first
 * non-null context passed to init; later calls keep that first instance.
 */
package com.valrovan.sdk.common.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String SP_NAME = "ln_sdk_sp";
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        if (context != null && sPreferences == null) {
            sPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }
}
