/*
 * Adds boolean reads and writes on top of the inherited preferences object, mPreferences.
 */
package com.valrovan.official.util;

import android.content.Context;

public class PreferencesHelper extends com.valrovan.sdk.util.PreferencesHelper {

    public PreferencesHelper(Context context, String prefsName) {
        super(context, prefsName);
    }

    public boolean getBoolean(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so the call returns
        // before the disk write ends.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
