/*
 * Static helpers to check and request Android runtime permissions for an Activity. The
 * isPermissionValid overloads ask ContextCompat and treat devices below API 23 as granted, since
 * permissions there are granted at install time; any exception is logged and answered with false.
 * requestPermissions narrows the list through findDeniedPermissions and asks the system only for
 * those still denied, and the answer arrives in the activity's onRequestPermissionsResult under
 * the given request code.
 */
package com.valrovan.sdk.jsbridge.filechoose;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    public static boolean isPermissionValid(Activity activity, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Stops at the first permission not granted; an empty array gives true. On API 23 and up a
     * null array throws inside the try and gives false.
     */
    public static boolean isPermissionValid(
            final Activity activity,
            final String... permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permission.length; i++) {
                    if (ContextCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, ex.getLocalizedMessage());
            return false;
        }
    }

    public static void requestPermissions(Activity activity, int requestCode, final String... permissions) {
        // Nothing is requested for a null or empty list, nor below API 23, where
        // Activity.requestPermissions does not exist.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> deniedPermissions = findDeniedPermissions(activity, Arrays.asList(permissions));
        // The null test covers findDeniedPermissions' null result, and the size test skips the
        // system dialog when all are granted; e.g. asking for A and B with A already granted
        // requests only B.
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            activity.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        }
    }

    /**
     * Returns null for null or empty input, but an empty list when all are granted. A permission
     * whose check throws is left out.
     * Activity.checkSelfPermission needs API 23, and only requestPermissions tests for that before
     * calling.
     */
    public static List<String> findDeniedPermissions(Activity activity, List<String> permission) {
        if (permission == null || permission.size() == 0) {
            return null;
        }

        List<String> deniedPermissions = new ArrayList<>();
        for (String s : permission) {
            try {
                if (activity.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(s);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i(TAG, ex.getLocalizedMessage());
            }
        }
        return deniedPermissions;
    }
}
