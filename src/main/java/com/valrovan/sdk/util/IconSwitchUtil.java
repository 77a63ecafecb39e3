/*
 * Switches the launcher icon by toggling activity-alias components of the app itself. It lists all
 * activities, disabled ones included, and finds the first alias whose name matches. It then
 * enables that alias and disables every other alias with the same target activity. It returns
 * false on bad input, on no match, or on any exception.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 切换桌面图标：启用名为 iconName 的 activity-alias，停用同一目标 Activity 的其他 alias。
 * iconName 可以是完整类名，也可以是最后一段名字。
 */
public class IconSwitchUtil {

    public static boolean switchToIcon(Activity activity, String iconName) {
        if (activity == null || iconName == null || iconName.trim().isEmpty()) {
            return false;
        }
        String name = iconName.trim();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info.activities == null) {
                return false;
            }
            ActivityInfo target = null;
            for (ActivityInfo ai : info.activities) {
                // Only entries with a targetActivity are aliases. A short name matches after a
                // dot, so "Gold" matches a.b.Gold.
                if (ai.targetActivity != null && (ai.name.equals(name) || ai.name.endsWith("." + name))) {
                    target = ai;
                    break;
                }
            }
            if (target == null) {
                LogUtil.e("IconSwitchUtil", "no activity-alias named " + name);
                return false;
            }
            for (ActivityInfo ai : info.activities) {
                // Aliases for other target activities are left as they are.
                if (ai.targetActivity == null || !ai.targetActivity.equals(target.targetActivity)) {
                    continue;
                }
                int state = ai == target ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                // DONT_KILL_APP keeps the running process alive while the component states change.
                pm.setComponentEnabledSetting(new ComponentName(activity.getPackageName(), ai.name), state,
                        PackageManager.DONT_KILL_APP);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("IconSwitchUtil", "switchToIcon failed: " + e);
            return false;
        }
    }
}
