/*
 * Reports whether an Activity's screen has a display cutout. It returns false below Android P and
 * when there is no Activity or window.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏（display cutout）判断
 */
public class DisplayAdapter {

    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return false;
        }
        DisplayCutout cutout = null;
        // Root insets are null until the decor view is attached to a window.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            cutout = insets.getDisplayCutout();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Not attached yet: ask the display itself.
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Display.getCutout exists only from Android Q, hence the version check.
            cutout = display.getCutout();
        }
        // A cutout with no bounding rects counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
