/*
 * Looks up resource ids by name in the host app's package through Resources.getIdentifier, with
 * the resource type chosen from a small enum.
 */
package com.valrovan.sdk.notifications.utils;

import android.content.Context;

/**
 * 按名称查找宿主包内的资源 id，找不到返回 0。
 */
public class ResourceUtil {

    public enum ResourceType {
        ID("id"), DRAWABLE("drawable"), LAYOUT("layout");

        /**
         * Resource type name passed to getIdentifier, e.g. "layout".
         */
        private final String typeName;

        ResourceType(String typeName) {
            this.typeName = typeName;
        }
    }

    public static int getLayoutIdByName(Context context, String name) {
        return getResourceIdByName(context, ResourceType.LAYOUT, name);
    }

    public static int getResourceIdByName(Context context, ResourceType type, String name) {
        return context.getResources().getIdentifier(name, type.typeName, context.getPackageName());
    }
}
