package com.valrovan.sdk.permission;

import android.app.Activity;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 权限申请说明：申请权限时在界面顶部显示用途说明，收到结果后移除；
 * SDK 自己发起的申请（requestPermissions）在结果返回时回调
 */
public class PermissionManager {

    private static volatile PermissionManager sInstance;

    private final SparseArray<OnPermissionResult> mCallbacks = new SparseArray<>();
    private View mDocsView;

    public interface OnPermissionResult {
        void onResult(String[] permissions, int[] grantResults);
    }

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
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removePermissionDocsView();
                ResourcesUtil res = ResourcesUtil.get();
                View view = activity.getLayoutInflater().inflate(res.getId("ln_permission_docs_layout", "layout"), null);
                ((TextView) view.findViewById(res.getId("ln_permission_docs_title", "id"))).setText(title);
                ((TextView) view.findViewById(res.getId("ln_permission_docs_content", "id"))).setText(docs);
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                mDocsView = view;
            }
        });
    }

    /**
     * 申请权限并显示说明；结果经 SdkAgent.onRequestPermissionsResult 回到 handlePermissionsResult
     */
    public void requestPermissions(Activity activity, int requestCode, String[] permissions, String title, String docs,
                                   OnPermissionResult callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 安装时已授予
            int[] granted = new int[permissions.length];
            callback.onResult(permissions, granted);
            return;
        }
        mCallbacks.put(requestCode, callback);
        showPermissionDocsView(activity, title, docs);
        activity.requestPermissions(permissions, requestCode);
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionResult callback = mCallbacks.get(requestCode);
        if (callback != null) {
            mCallbacks.remove(requestCode);
            callback.onResult(permissions, grantResults);
        }
    }

    public void removePermissionDocsView() {
        View view = mDocsView;
        mDocsView = null;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void destroy() {
        removePermissionDocsView();
        mCallbacks.clear();
    }
}
