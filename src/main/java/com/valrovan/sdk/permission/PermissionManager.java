/*
 * Shows a banner explaining why a permission is requested at the top of the Activity's content
 * view, and removes it when results arrive or on destroy. A single lazily created instance tracks
 * at most one banner in mDocsView. Showing a new banner first removes the old one, and removal
 * clears the field so that repeated removals do nothing.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 权限申请说明：申请权限时在界面顶部显示用途说明，收到结果后移除
 */
public class PermissionManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile PermissionManager sInstance;

    /**
     * The banner currently attached, or null. It is shared by show, remove and destroy.
     */
    private View mDocsView;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        if (sInstance == null) {
            synchronized (PermissionManager.class) {
                if (sInstance == null) {
                    sInstance = new PermissionManager();
                }
            }
        }
        return sInstance;
    }

    /** 显示权限用途说明（标题 + 说明文字），直到 removePermissionDocsView */
    public void showPermissionDocsView(final Activity activity, final String title, final String docs) {
        // Inflating and adding views must happen on the UI thread, so the whole show is posted
        // there whatever thread the caller is on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes any earlier banner first, so repeated calls never stack two banners.
                removePermissionDocsView();
                ResourcesUtil res = ResourcesUtil.get();
                View view = activity.getLayoutInflater().inflate(res.getId("ln_permission_docs_layout", "layout"), null);
                ((TextView) view.findViewById(res.getId("ln_permission_docs_title", "id"))).setText(title);
                ((TextView) view.findViewById(res.getId("ln_permission_docs_content", "id"))).setText(docs);
                ViewGroup content = activity.findViewById(android.R.id.content);
                // Full width, content height and Gravity.TOP place the banner across the top of
                // the content view, over the existing layout.
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                mDocsView = view;
            }
        });
    }

    /** 权限结果返回：说明不再需要 */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are not used. Any permission result removes the banner.
        removePermissionDocsView();
    }

    public void removePermissionDocsView() {
        // Clears the field before detaching, so a second call finds null and does nothing.
        View view = mDocsView;
        mDocsView = null;
        // Skips a view that is already detached, for example when its parent was removed along
        // with the Activity's content.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void destroy() {
        removePermissionDocsView();
    }
}
