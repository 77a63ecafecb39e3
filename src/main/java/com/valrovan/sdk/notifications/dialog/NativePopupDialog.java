/*
 * Shows a popup, built through the nested Builder, holding a background image, a content image, a
 * message, an action image and a close button, from a layout and ids looked up by name. Images
 * load through SimpleImageLoader, with built-in drawables used when a source is null or an empty
 * string. The base-class display hooks either rescale the current content or re-inflate it, then
 * rescale on the next frame, shrinking every child uniformly when the natural content size is
 * larger than the visible window frame. Tapping an action target dismisses after 500 ms and then
 * reports action and result; each dismiss clears pending work and image loads and tells the
 * listener about the close.
 */
package com.valrovan.sdk.notifications.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.sdk.notifications.imageloader.SimpleImageLoader;
import com.valrovan.sdk.notifications.utils.ResourceUtil;

/**
 * 动态弹框例
 */
public class NativePopupDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Bound to the main looper so the delayed action runs on the UI thread; dismiss clears
     * everything queued on it.
     */
    private final Handler handler;
    private ViewGroup rootView;
    private ImageView ivBackground;
    private TextView tvMessage;
    private ImageView ivAction;
    private ImageView ivContent;
    private ImageView ivClose;

    /**
     * Typed as Object so any source SimpleImageLoader.displayImage accepts can be passed; only
     * null or the String "" selects the default drawable.
     */
    private Object backgroundImageUrl;
    private Object contentImageUrl;
    private String message;
    private Object actionImageUrl;

    private final boolean cancelable;

    /**
     * Each flag only makes that view clickable, and a click on it runs the delayed action, which
     * ends in a dismiss.
     */
    private final boolean closeByBackgroundImage;
    private final boolean closeByContentImage;
    private final boolean closeByMessage;
    private final OnNativeDialogDismissListener listener;

    /**
     * Passed unchanged to onActionClick; never read otherwise.
     */
    private String action;
    private String result;

    public NativePopupDialog(Builder builder) {
        super(builder.context);
        this.backgroundImageUrl = builder.backgroundImageUrl;
        this.contentImageUrl = builder.contentImageUrl;
        this.message = builder.message;
        this.actionImageUrl = builder.actionImageUrl;
        this.cancelable = builder.cancelable;
        this.listener = builder.listener;

        this.handler = new Handler(Looper.getMainLooper());

        this.closeByBackgroundImage = builder.closeByBackgroundImage;
        this.closeByContentImage = builder.closeByContentImage;
        this.closeByMessage = builder.closeByMessage;

        this.action = builder.action;
        this.result = builder.result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView so the back-key and outside-touch behaviour applies from the first
        // show.
        setCancelable(cancelable);
        initView();
    }

    @Override
    protected void onSizeChanged() {
        // Guards against a size callback arriving when no content has been inflated yet.
        if (rootView == null) return;
        // 尺寸变化（同方向下窗口尺寸调整）时重新计算缩放比例。
        // 方向/配置变化由 onConfigChanged/onOrientationChanged 处理。
        rootView.post(new Runnable() {
            @Override
            public void run() {
                applyOverflowScale();
            }
        });
    }

    @Override
    protected void onOrientationChanged() {
        // 方向变化：走完整的 setContentView 路径
        reInflateAndScale();
    }

    @Override
    protected void onConfigChanged() {
        // 设备级别变化（smallestScreenWidthDp 变了）：走 setContentView 重新加载布局。
        // 等价于 onOrientationChanged 的行为。
        reInflateAndScale();
    }

    /**
     * 内容重新加载后重新应用缩放比例（用于方向/配置变化等需要重建内容的场景）。
     * 取消 ImageView 上的图片加载任务后 setContentView，然后下一帧基于新内容重新计算缩放。
     */
    private void reInflateAndScale() {
        // 取消旧 ImageView 上绑定的图片加载任务
        SimpleImageLoader.get(getContext()).cancelTask(ivBackground);
        SimpleImageLoader.get(getContext()).cancelTask(ivAction);
        SimpleImageLoader.get(getContext()).cancelTask(ivContent);
        initView();
        // rootView now refers to the new layout, and the post waits until it is attached before
        // measuring.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                applyOverflowScale();
            }
        });
    }

    /**
     * 缩放根容器内所有子项，使内容整体适合窗口可见区域。
     * <p>
     * 按宽高中较小的比例等比缩放。
     * 仅当内容超出可见区域时才进行缩放，否则重置为 1:1。
     * </p>
     */
    private void applyOverflowScale() {
        // Skips when there is no content or window; an empty visible frame also returns early,
        // leaving existing scales as they are.
        if (rootView == null || getWindow() == null) return;

        // 使用窗口可见区域作为可用空间
        Rect visibleFrame = getWindowVisibleFrame();
        int screenW = visibleFrame.width();
        int screenH = visibleFrame.height();
        if (screenW <= 0 || screenH <= 0) return;

        // UNSPECIFIED specs measure the content at its natural size regardless of the current
        // window size.
        rootView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        int contentW = rootView.getMeasuredWidth();
        int contentH = rootView.getMeasuredHeight();

        float scale = 1f;
        // Example: a 1000x600 frame and 800x900 content give scaleW 1.25 and scaleH about 0.667,
        // so scale is about 0.667 and everything fits; content of 500x400 fits as is, so scale
        // stays 1 and undoes any earlier shrink.
        if (contentW > 0 && contentH > 0 && (contentW > screenW || contentH > screenH)) {
            float scaleW = (float) screenW / contentW;
            float scaleH = (float) screenH / contentH;
            scale = Math.min(scaleW, scaleH);
        }

        // Scale goes on each child, not rootView, so rootView keeps its measured size; because
        // scaling is visual only, layout bounds do not shrink, which is why clipping is turned off
        // above.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private void initView() {
        // Replaces all content, so every view field below is looked up again on each call.
        setContentView(ResourceUtil.getLayoutIdByName(getContext(), "ln_notifications_dialog_native_popup"));

        rootView = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_ll_root"));
        // 允许缩放后内容超出窗口：关闭 rootView 及所有祖先 ViewGroup 的裁剪
        rootView.setClipChildren(false);
        ViewParent parent = rootView.getParent();
        // Walks every ancestor up to the decor view so scaled children can draw outside their
        // parents' bounds.
        while (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            parent = parent.getParent();
        }
        ivBackground = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_iv_background"));
        if (closeByBackgroundImage) {
            ivBackground.setOnClickListener(this);
        }
        // equals("") only matches a String, so another object type is always handed to the loader.
        if (backgroundImageUrl == null || backgroundImageUrl.equals("")) {
            int ivBackgroundResId = ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.DRAWABLE, "ln_notifications_image_native_dialog_background");
            // The resource id is boxed to Integer so the loader treats it as a drawable resource
            // rather than a URL.
            SimpleImageLoader.get(getContext()).displayImage(getContext(), Integer.valueOf(ivBackgroundResId), ivBackground);
        } else {
            SimpleImageLoader.get(getContext()).displayImage(getContext(), backgroundImageUrl, ivBackground);
        }

        ivClose = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_iv_close"));
        // The close button is always clickable, whatever the close flags say.
        ivClose.setOnClickListener(this);

        tvMessage = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_tv_message"));
        tvMessage.setText(message);
        if (closeByMessage) {
            tvMessage.setOnClickListener(this);
        }

        ivContent = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_iv_content"));
        if (closeByContentImage) {
            ivContent.setOnClickListener(this);
        }
        if (contentImageUrl == null || contentImageUrl.equals("")) {
            int ivContentResId = ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.DRAWABLE, "ln_notifications_image_native_dialog_content");
            SimpleImageLoader.get(getContext()).displayImage(getContext(), Integer.valueOf(ivContentResId), ivContent);
        } else {
            SimpleImageLoader.get(getContext()).displayImage(getContext(), contentImageUrl, ivContent);
        }

        ivAction = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_iv_action"));
        if (actionImageUrl == null || actionImageUrl.equals("")) {
            int ivActionResId = ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.DRAWABLE, "ln_notifications_image_native_dialog_action");
            SimpleImageLoader.get(getContext()).displayImage(getContext(), Integer.valueOf(ivActionResId), ivAction);
        } else {
            SimpleImageLoader.get(getContext()).displayImage(getContext(), actionImageUrl, ivAction);
        }
        // The action image is always clickable and leads to the delayed action.
        ivAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id, so these views need distinct ids in the layout; the close
        // button dismisses at once, every other match goes through action.
        if (view.getId() == ivClose.getId()) {
            dismiss();
        } else if (view.getId() == ivAction.getId()) {
            action();
        } else if (view.getId() == ivBackground.getId()) {
            action();
        } else if (view.getId() == ivContent.getId()) {
            action();
        } else if (view.getId() == tvMessage.getId()) {
            action();
        }
    }

    private void action() {
        // The 500 ms delay keeps the popup on screen briefly after the tap. Taps at 0 and 400 ms
        // queue two runnables, but the first one's dismiss removes the second, so onActionClick
        // runs once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismiss runs first, so the listener gets onCloseDialog before onActionClick.
                dismiss();
                if (listener != null) {
                    listener.onActionClick(action, result);
                }
            }
        }, 500);
    }

    @Override
    public void dismiss() {
        // Removes any pending delayed action, so pressing close or back within the 500 ms cancels
        // the action report.
        handler.removeCallbacksAndMessages(null);

        SimpleImageLoader.get(getContext()).cancelTask(ivBackground);
        SimpleImageLoader.get(getContext()).cancelTask(ivAction);
        SimpleImageLoader.get(getContext()).cancelTask(ivContent);
        // Every dismiss that reaches here notifies the listener, whether it came from close, back,
        // outside touch or an action.
        if (listener != null) {
            listener.onCloseDialog();
        }
        super.dismiss();
    }


    /**
     * Callbacks from dismiss and from the delayed action, both on the main thread.
     */
    public interface OnNativeDialogDismissListener {
        void onCloseDialog();

        /**
         * Receives the action and result strings given to the Builder, unchanged and possibly
         * null.
         */
        void onActionClick(String action, String result);
    }

    /**
     * Builder
     */
    public static class Builder {
        private final Context context;
        private Object backgroundImageUrl;
        private Object contentImageUrl;
        private String message;
        private Object actionImageUrl;
        /**
         * Default is cancelable, while the three click flags below default to off, so only the
         * action image and close button respond until enabled.
         */
        private boolean cancelable = true;

        private OnNativeDialogDismissListener listener;

        private boolean closeByBackgroundImage = false;
        private boolean closeByContentImage = false;
        private boolean closeByMessage = false;

        private String action;
        private String result;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundImageUrl(Object backgroundImageUrl) {
            this.backgroundImageUrl = backgroundImageUrl;
            return this;
        }

        public Builder setContentImageUrl(Object contentImageUrl) {
            this.contentImageUrl = contentImageUrl;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionImageUrl(Object actionImageUrl) {
            this.actionImageUrl = actionImageUrl;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnNativeDialogDismissListener(OnNativeDialogDismissListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCloseByBackgroundImage(boolean closeByBackgroundImage) {
            this.closeByBackgroundImage = closeByBackgroundImage;
            return this;
        }

        public Builder setCloseByContentImage(boolean closeByContentImage) {
            this.closeByContentImage = closeByContentImage;
            return this;
        }

        public Builder setCloseByMessage(boolean closeByMessage) {
            this.closeByMessage = closeByMessage;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setResult(String result) {
            this.result = result;
            return this;
        }

        public NativePopupDialog build() {
            // Creating the dialog does not show it; the caller still calls show, which runs
            // onCreate and inflates the content.
            return new NativePopupDialog(this);
        }
    }
}
