/*
 * Wraps one private SharedPreferences file opened through the application context, so a helper
 * kept for a long time holds no Activity. Reads give the stored value or the caller's default, and
 * every write goes through apply.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 按文件名访问的 SharedPreferences。
 */
public class PreferencesHelper {
    /**
     * Protected so subclasses can read and write keys this class has no typed method for.
     */
    protected final SharedPreferences mPreferences;

    public PreferencesHelper(Context context, String prefsName) {
        mPreferences = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so no success or
        // failure comes back to the caller.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public void removeKey(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
