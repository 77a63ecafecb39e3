/*
 * Shows a non-cancelable popup with a remotely loaded picture, a close button and an optional
 * "don't show today" checkbox, and reports show, jump and dismiss events to a listener together
 * with a rule id. The Builder collects the settings, the constructor copies them, and onCreate
 * builds the views through initView and then fires onShow. adjustPictureSize fits the picture to
 * the window whenever the base class reports a size, orientation or configuration change.
 * Orientation and configuration changes first rebuild the whole content view and set
 * forceEstimateMode, so the next sizing pass estimates from screen metrics instead of the stale
 * decor view size. Tapping the picture can raise onJump, and the close button dismisses the dialog
 * and may raise onDismiss.
 */
package com.valrovan.sdk.notifications.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.sdk.notifications.imageloader.SimpleImageLoader;
import com.valrovan.sdk.notifications.utils.ResourceUtil;

public class PicturePopupDialog extends BaseDialog implements View.OnClickListener {

    private String checkBoxText;
    private String contentImageUrl;
    private String jumpUrl;
    /**
     * Passed unchanged to all three listener callbacks, so the receiver can tell which rule
     * produced this popup.
     */
    private int ruleId;

    /**
     * Not read by the dialog itself; it is only handed back through onDismiss.
     */
    private String closeType;

    private LinearLayout rootView;
    private ImageView ivPicture;
    private CheckBox cbDontShowToday;
    private ImageView ivClose;

    private final OnPictureDialogDismissListener listener;

    private boolean hideCheckBox;
    private boolean canJump;
    /**
     * Becomes true the first time a picture tap reaches onJump and is never reset, so onDismiss
     * reports whether any jump happened during this dialog's life.
     */
    private boolean jumped = false;
    /**
     * One-shot flag: adjustPictureSize reads it and clears it at once, so only the first pass
     * after a rebuild ignores the decor view size.
     */
    private boolean forceEstimateMode = false;

    /**
     * Landscape reference design: the picture takes 720 of a 1080 px screen height and keeps a
     * 1280:720 (16:9) shape, and these ratios are scaled to the real screen.
     */
    private static final int LANDSCAPE_FULL_WIDTH = 2400;
    private static final int LANDSCAPE_FULL_HEIGHT = 1080;
    private static final int LANDSCAPE_IMAGE_WIDTH = 1280;
    private static final int LANDSCAPE_IMAGE_HEIGHT = 720;

    /**
     * Portrait reference design: the picture takes 720 of a 1080 px screen width and keeps a
     * 720:1280 shape.
     */
    private static final int PORTRAIT_FULL_WIDTH = 1080;
    private static final int PORTRAIT_FULL_HEIGHT = 2400;
    private static final int PORTRAIT_IMAGE_WIDTH = 720;
    private static final int PORTRAIT_IMAGE_HEIGHT = 1280;

    /**
     * Setters return the builder for chaining; anything left unset keeps the Java default (null
     * text and URLs, rule id 0, both flags false).
     */
    public static class Builder {
        private final Context context;
        private String contentImageUrl;
        private String checkBoxText;
        private String jumpUrl;
        private int ruleId;
        private String closeType;
        private boolean hideCheckBox;
        private boolean canJump;
        private OnPictureDialogDismissListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentImageUrl(String contentImageUrl) {
            this.contentImageUrl = contentImageUrl;
            return this;
        }

        public Builder setCheckBoxText(String checkBoxText) {
            this.checkBoxText = checkBoxText;
            return this;
        }

        public Builder setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
            return this;
        }

        public Builder setRuleId(int ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        public Builder setCloseType(String closeType) {
            this.closeType = closeType;
            return this;
        }

        public Builder hideCheckBox(boolean hide) {
            this.hideCheckBox = hide;
            return this;
        }

        public Builder setCanJump(boolean canJump) {
            this.canJump = canJump;
            return this;
        }

        public Builder setOnPictureDialogDismissListener(OnPictureDialogDismissListener listener) {
            this.listener = listener;
            return this;
        }

        public PicturePopupDialog build() {
            return new PicturePopupDialog(this);
        }
    }

    public PicturePopupDialog(Builder builder) {
        super(builder.context);
        this.checkBoxText = builder.checkBoxText;
        this.contentImageUrl = builder.contentImageUrl;
        this.jumpUrl = builder.jumpUrl;
        this.ruleId = builder.ruleId;
        this.closeType = builder.closeType;
        this.listener = builder.listener;
        this.canJump = builder.canJump;
        this.hideCheckBox = builder.hideCheckBox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot close the popup, so it closes through the close button or an
        // explicit dismiss call.
        setCancelable(false);
        initView();
        if (listener != null) {
            // Runs only after initView, so the views already exist when the listener is told the
            // popup is showing.
            listener.onShow(ruleId);
        }
    }

    @Override
    protected void onSizeChanged() {
        adjustPictureSize();
    }

    @Override
    protected void onOrientationChanged() {
        // Right after rotation the decor view can still report its old size, so the next sizing
        // pass must estimate from screen metrics.
        forceEstimateMode = true;
        recreateContentView();
    }

    @Override
    protected void onConfigChanged() {
        forceEstimateMode = true;
        recreateContentView();
    }

    private void recreateContentView() {
        // The new content keeps the user's don't-show-today choice.
        boolean dontShowToday = cbDontShowToday != null && cbDontShowToday.isChecked();
        // initView replaces the layout and reassigns every view field, so the checkbox state has
        // to be read before this call.
        initView();
        cbDontShowToday.setChecked(dontShowToday);
        if (rootView != null) {
            // The sizing pass inside initView runs before the new layout is measured; this posted
            // pass repeats it once the view tree has been laid out.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    adjustPictureSize();
                }
            });
        }
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutIdByName(getContext(), "ln_notifications_dialog_picture_popup"));

        rootView = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_ll_background"));
        ivPicture = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_iv_picture"));
        ivPicture.setOnClickListener(this);
        cbDontShowToday = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_cb_dont_show_today"));
        // GONE removes the checkbox from layout entirely, and adjustPictureSize then also reserves
        // no height for it.
        if (hideCheckBox) {
            cbDontShowToday.setVisibility(View.GONE);
        } else {
            cbDontShowToday.setText(checkBoxText);
            cbDontShowToday.setVisibility(View.VISIBLE);
        }
        ivClose = findViewById(ResourceUtil.getResourceIdByName(getContext(), ResourceUtil.ResourceType.ID, "ln_notifications_iv_close"));
        ivClose.setOnClickListener(this);
        // Sizing happens before the image load starts, so the ImageView already has its computed
        // bounds when the bitmap arrives.
        adjustPictureSize();
        SimpleImageLoader.get(getContext()).displayImage(getContext(), contentImageUrl, ivPicture);
    }

    private void adjustPictureSize() {
        // Nothing can be measured before the window exists or before initView has found the
        // picture view.
        if (getWindow() == null || ivPicture == null) {
            return;
        }

        // Keep the requested mode in a local and clear the field, so a posted retry of this method
        // uses the real decor size whenever it is ready.
        boolean requestedForceEstimate = forceEstimateMode;
        forceEstimateMode = false;

        DisplayMetrics displayMetrics = getRealDisplayMetrics();
        int screenWidthPx = displayMetrics.widthPixels;
        int screenHeightPx = displayMetrics.heightPixels;
        int availableWidth = screenWidthPx;
        int availableHeight = screenHeightPx;

        View decorView = getWindow().getDecorView();
        // The decor view size is trusted only when no estimate was requested and the view has been
        // laid out with both sides positive.
        boolean decorSizeReady = !requestedForceEstimate
                && decorView != null
                && decorView.getWidth() > 0
                && decorView.getHeight() > 0;
        if (decorSizeReady) {
            availableWidth = decorView.getWidth();
            availableHeight = decorView.getHeight();
        }

        Rect windowFrame = getWindowVisibleFrame();
        if (!decorSizeReady) {
            // On API 23 and above the estimate is the full screen minus system window insets; on
            // older versions it stays the raw screen size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decorView != null) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
                    availableWidth = screenWidthPx
                            - insets.getSystemWindowInsetLeft()
                            - insets.getSystemWindowInsetRight();
                    availableHeight = screenHeightPx
                            - insets.getSystemWindowInsetTop()
                            - insets.getSystemWindowInsetBottom();
                }
            }
            // The visible frame narrows the estimate only when it is positive and smaller; for
            // example, a 2400 px wide estimate with a 2280 px frame becomes 2280.
            if (windowFrame.width() > 0 && windowFrame.width() < availableWidth) {
                availableWidth = windowFrame.width();
            }
            if (windowFrame.height() > 0 && windowFrame.height() < availableHeight) {
                availableHeight = windowFrame.height();
            }
            // With no usable space the method returns without posting a retry, leaving the current
            // picture size in place.
            if (availableWidth <= 0 || availableHeight <= 0) {
                return;
            }
            if (rootView != null) {
                // The estimate is provisional: the posted rerun uses the decor size if layout has
                // finished by then, and otherwise estimates again and posts once more.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustPictureSize();
                    }
                });
            }
        }

        boolean isLandscape = isLandscape();
        int closeWidth = 0;
        int closeHeight = 0;
        int closeTopMargin = 0;
        int closeBottomMargin = 0;
        int closeStartMargin = 0;
        int closeEndMargin = 0;
        if (ivClose != null) {
            // The sums below use the declared layout width and height, which are pixel sizes only
            // when the layout gives fixed dimensions; MATCH_PARENT and WRAP_CONTENT are negative
            // constants.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ivClose.getLayoutParams();
            if (marginLayoutParams != null) {
                closeWidth = marginLayoutParams.width;
                closeHeight = marginLayoutParams.height;
                closeTopMargin = marginLayoutParams.topMargin;
                closeBottomMargin = marginLayoutParams.bottomMargin;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    closeStartMargin = marginLayoutParams.getMarginStart();
                    closeEndMargin = marginLayoutParams.getMarginEnd();
                } else {
                    closeStartMargin = marginLayoutParams.leftMargin;
                    closeEndMargin = marginLayoutParams.rightMargin;
                }
            }
        }
        int checkBoxHeight = 0;
        int checkBoxTopMargin = 0;
        // A hidden checkbox reserves no vertical space.
        if (!hideCheckBox && cbDontShowToday != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) cbDontShowToday.getLayoutParams();
            if (marginLayoutParams != null) {
                checkBoxHeight = marginLayoutParams.height;
                checkBoxTopMargin = marginLayoutParams.topMargin;
            }
        }

        int pictureMaxWidth;
        int pictureMaxHeight;
        // In landscape the close button sits beside the picture, so its width and side margins
        // come out of the width and the checkbox comes out of the height.
        if (isLandscape) {
            pictureMaxWidth = availableWidth - closeStartMargin - closeWidth - closeEndMargin;
            pictureMaxHeight = availableHeight - checkBoxTopMargin - checkBoxHeight;
            // Example: on a 1080 px tall screen, height = 720 and width = 1280; if only 1200 px of
            // width fits, height becomes 1200 / 1.777… = 675 and the width limit stays 1200.
            int height = (int) (screenHeightPx * (LANDSCAPE_IMAGE_HEIGHT * 1.0f / LANDSCAPE_FULL_HEIGHT));
            int width = (int) (height * (LANDSCAPE_IMAGE_WIDTH * 1.0f / LANDSCAPE_IMAGE_HEIGHT));
            if (width > pictureMaxWidth) {
                height = (int) (pictureMaxWidth / (LANDSCAPE_IMAGE_WIDTH * 1.0f / LANDSCAPE_IMAGE_HEIGHT));
            } else {
                pictureMaxWidth = width;
            }
            // The height check runs second and can shrink the width again from the height limit,
            // so the result keeps the 16:9 shape within both limits.
            if (height > pictureMaxHeight) {
                pictureMaxWidth = (int) (pictureMaxHeight * (LANDSCAPE_IMAGE_WIDTH * 1.0f / LANDSCAPE_IMAGE_HEIGHT));
            } else {
                pictureMaxHeight = height;
            }
        } else {
            // In portrait the close button sits above or below, so its height and vertical margins
            // come out of the height along with the checkbox.
            pictureMaxWidth = availableWidth;
            pictureMaxHeight = availableHeight - closeTopMargin - closeHeight - closeBottomMargin - checkBoxTopMargin - checkBoxHeight;
            // Example: on a 1080 px wide screen, width = 720 and height = 720 / 0.5625 = 1280; if
            // only 1100 px of height fits, width becomes 1100 × 0.5625 = 618.
            int width = (int) (screenWidthPx * (PORTRAIT_IMAGE_WIDTH * 1.0f / PORTRAIT_FULL_WIDTH));
            int height = (int) (width / (PORTRAIT_IMAGE_WIDTH * 1.0f / PORTRAIT_IMAGE_HEIGHT));
            if (width > pictureMaxWidth) {
                height = (int) (pictureMaxWidth / (PORTRAIT_IMAGE_WIDTH * 1.0f / PORTRAIT_IMAGE_HEIGHT));
            } else {
                pictureMaxWidth = width;
            }
            if (height > pictureMaxHeight) {
                pictureMaxWidth = (int) (pictureMaxHeight * (PORTRAIT_IMAGE_WIDTH * 1.0f / PORTRAIT_IMAGE_HEIGHT));
            } else {
                pictureMaxHeight = height;
            }
        }

        // Reserved space can exceed the available space on very small windows, and negative layout
        // sizes are clamped to 0.
        pictureMaxWidth = Math.max(0, pictureMaxWidth);
        pictureMaxHeight = Math.max(0, pictureMaxHeight);
        // New params replace the existing ones, so any margin or weight the layout gave the
        // picture view is dropped.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pictureMaxWidth, pictureMaxHeight);
        ivPicture.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, which works only after initView has assigned both fields.
        if (v.getId() == ivClose.getId()) {
            dismissDialog();
        } else if (v.getId() == ivPicture.getId()) {
            // A jump needs a listener, a URL and canJump; the popup stays open after jumping.
            if (listener != null && jumpUrl != null && canJump) {
                jumped = true;
                listener.onJump(ruleId, jumpUrl);
            }
        }
    }

    @Override
    public void dismiss() {
        // Cancels any pending image load for the picture view before the window goes away.
        SimpleImageLoader.get(getContext()).cancelTask(ivPicture);
        super.dismiss();
    }

    private void dismissDialog() {
        dismiss();
        // When jumping is allowed and the checkbox is hidden, onDismiss is skipped entirely.
        if (canJump && hideCheckBox) {
            return;
        }
        if (listener != null) {
            listener.onDismiss(closeType, ruleId, jumped, cbDontShowToday.isChecked());
        }
    }

    /**
     * Callbacks arrive on the dialog's own flow: onShow from onCreate, onJump from a picture tap,
     * and onDismiss from the close button.
     */
    public interface OnPictureDialogDismissListener {
        void onShow(int ruleId);

        void onJump(int ruleId, String jumpUrl);

        void onDismiss(String closeType, int ruleId, boolean jumped, boolean dontShowToday);
    }
}
