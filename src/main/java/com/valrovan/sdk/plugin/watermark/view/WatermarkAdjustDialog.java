/*
 * Builds a dialog whose controls read from and write to a WatermarkController: a UID override
 * field, three sliders whose meaning, range and label switch between visible and dark modes, a
 * dark-mode checkbox, an extract button and a border-cipher decrypt form. Slider values reach the
 * controller only when the user releases the thumb. applyDarkState re-reads the controller once at
 * build time and after every mode toggle. It sets each slider's max before its progress, so the
 * progress is not clamped to the old max. The neutral button calls hideFloatBall.
 */
package com.valrovan.sdk.plugin.watermark.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrovan.sdk.plugin.watermark.WatermarkController;
import com.valrovan.sdk.plugin.watermark.WatermarkTextUtil;

/**
 * 水印调节面板：调整明/暗水印参数，并提供水印提取与短边加密串解密。
 */
public class WatermarkAdjustDialog {

    private final WatermarkController mController;
    /**
     * Built once in the constructor; show can be called again on the same instance.
     */
    private final AlertDialog mDialog;

    private TextView mAlphaHint;
    private TextView mDensityHint;
    private TextView mFontSizeHint;

    private SeekBar mAlphaBar;
    private SeekBar mDensityBar;
    private SeekBar mFontSizeBar;

    public WatermarkAdjustDialog(Context context, WatermarkController controller) {
        mController = controller;

        // Must run before the builder: buildBody also fills the bar and hint fields that
        // applyDarkState and the listeners use.
        View body = buildBody(context);

        mDialog = new AlertDialog.Builder(context)
                .setTitle("水印调节")
                .setView(body)
                .setNegativeButton("关闭", null)
                .setNeutralButton("隐藏水印", (d, w) -> mController.hideFloatBall())
                .create();
    }

    public void show() {
        mDialog.show();
    }

    private View buildBody(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 8));

        panel.addView(label(context, "UID（测试覆盖入口；留空跟随登录 union_uid）"));
        EditText account = new EditText(context);
        account.setHint("UID（留空使用登录账号）");
        account.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // Prefilled from the controller each time a dialog is built, so the field shows the
        // current override.
        account.setText(mController.getAccount());
        LinearLayout accountRow = row(context);
        accountRow.addView(account, lpWeight(1));
        Button accountApply = new Button(context);
        accountApply.setText("应用");
        // The text is trimmed before it goes to setAccount, so a blank field passes an empty
        // string.
        accountApply.setOnClickListener(v ->
                mController.setAccount(account.getText().toString().trim()));
        accountRow.addView(accountApply, lpWrap());
        panel.addView(accountRow);

        mAlphaHint = label(context, "");
        panel.addView(mAlphaHint);
        mAlphaBar = new SeekBar(context);
        mAlphaBar.setOnSeekBarChangeListener(new SimpleSeek() {
            @Override public void onStopTrackingTouch(SeekBar s) {
                // The mode is checked at release time. In dark mode the raw 0..60 progress goes to
                // setDarkAlpha; otherwise progress / 100 goes to setAlpha, so 45 becomes 0.45.
                if (mController.isDarkMode()) {
                    mController.setDarkAlpha(s.getProgress());
                    mAlphaHint.setText("暗水印强度 " + s.getProgress() + "/255（越大越好提取、越明显）");
                } else {
                    mController.setAlpha(s.getProgress() / 100f);
                    mAlphaHint.setText("透明度 " + pct(mController.getAlpha()));
                }
            }
        });
        panel.addView(mAlphaBar);

        mDensityHint = label(context, "");
        panel.addView(mDensityHint);
        mDensityBar = new SeekBar(context);
        mDensityBar.setOnSeekBarChangeListener(new SimpleSeek() {
            @Override public void onStopTrackingTouch(SeekBar s) {
                if (mController.isDarkMode()) {
                    // 暗模式这根条 = 中心避让强度(0=均匀,越大中心越淡)
                    mController.setCenterAvoid(s.getProgress() / 10f);
                    mDensityHint.setText("中间避让 " + (s.getProgress() * 10) + "%（0=均匀，越大中心越淡）");
                } else {
                    // Progress 0..5 plus 1 gives density 1..6.
                    mController.setDensity(s.getProgress() + 1);
                    mDensityHint.setText("密集度（越大越稀疏）" + (s.getProgress() + 1));
                }
            }
        });
        panel.addView(mDensityBar);

        mFontSizeHint = label(context, "");
        panel.addView(mFontSizeHint);
        mFontSizeBar = new SeekBar(context);
        mFontSizeBar.setOnSeekBarChangeListener(new SimpleSeek() {
            @Override public void onStopTrackingTouch(SeekBar s) {
                if (mController.isDarkMode()) {
                    // Progress 0..12 plus 8 gives 8..20 sp.
                    mController.setBorderTextSize(s.getProgress() + 8);
                    mFontSizeHint.setText("短边加密字号 " + Math.round(mController.getBorderTextSize()) + "sp（8-20，越大越好抄录）");
                } else {
                    // Progress 0..60 plus 12 gives 12..72.
                    mController.setFontSize(s.getProgress() + 12);
                    mFontSizeHint.setText("字号 " + (int) mController.getFontSize() + "sp（12-72）");
                }
            }
        });
        panel.addView(mFontSizeBar);

        CheckBox darkCheck = new CheckBox(context);
        darkCheck.setText("暗水印（codec 点阵：可解码还原，肉眼难察）");
        darkCheck.setChecked(mController.isDarkMode());
        darkCheck.setOnCheckedChangeListener((btn, checked) -> {
            // The controller is updated before applyDarkState, so the reapplied ranges and labels
            // read the new mode.
            mController.setDarkMode(checked);
            applyDarkState();
        });
        panel.addView(darkCheck);

        Button extract = new Button(context);
        extract.setText("提取水印（选图/录屏解码）");
        extract.setOnClickListener(v -> mController.requestExtract());
        panel.addView(extract);

        panel.addView(label(context, "字符串解密（密钥 + 短边加密串 → 完整 uid）"));
        EditText key = new EditText(context);
        key.setHint("密钥（仅 0-9A-Z；默认 YOURKEY）");
        key.setText("YOURKEY");
        panel.addView(key);
        EditText cipher = new EditText(context);
        cipher.setHint("短边加密串");
        panel.addView(cipher);
        TextView decryptResult = new TextView(context);
        decryptResult.setTextIsSelectable(true);
        LinearLayout decryptRow = row(context);
        Button decrypt = new Button(context);
        decrypt.setText("解密");
        decrypt.setOnClickListener(v -> {
            // Both inputs are trimmed; a null result shows the failure text instead of a uid.
            String uid = WatermarkTextUtil.decryptBorderCipher(
                    cipher.getText().toString().trim(),
                    key.getText().toString().trim());
            decryptResult.setText(uid == null ? "解密失败（检查密钥/加密串）" : "结果：" + uid);
        });
        decryptRow.addView(decrypt, lpWrap());
        panel.addView(decryptRow);
        panel.addView(decryptResult);

        // Runs after every bar and hint exists, because applyDarkState touches all of them.
        applyDarkState();
        return panel;
    }

    private void applyDarkState() {
        if (mController.isDarkMode()) {
            // 暗水印强度即 alpha：越大码点越明显(提取越稳)
            mAlphaBar.setEnabled(true);
            // Dark strength tops out at 60 of 255; a larger stored value is shown capped at 60 by
            // setProgress.
            mAlphaBar.setMax(60);   // 强度上限 60
            mAlphaBar.setProgress(mController.getDarkAlpha());
            mAlphaHint.setText("暗水印强度 " + mController.getDarkAlpha() + "/255（越大越好提取、越明显）");
            // 暗模式的"密集度"条改成"中心避让"：释放滑条直接生效
            mDensityBar.setEnabled(true);
            mDensityBar.setMax(10);  // 0..100% / 10
            // The 0..1 center-avoid value maps to 0..10 steps; for example 0.35 rounds to 4.
            mDensityBar.setProgress(Math.round(mController.getCenterAvoid() * 10));
            mDensityHint.setText("中间避让 " + Math.round(mController.getCenterAvoid() * 100) + "%（0=均匀，越大中心越淡）");
            // 暗模式这条滑条改成短边加密串的字号
            mFontSizeBar.setMax(12);  // 8..20 → progress 0..12
            // The stored 8..20 sp maps back to progress 0..12; a value outside that range lands at
            // the nearest end.
            mFontSizeBar.setProgress(Math.round(mController.getBorderTextSize()) - 8);
            mFontSizeHint.setText("短边加密字号 " + Math.round(mController.getBorderTextSize()) + "sp（8-20，越大越好抄录）");
        } else {
            mAlphaBar.setEnabled(true);
            mAlphaBar.setMax(100);
            // Truncates, so an alpha of 0.559 shows as progress 55.
            mAlphaBar.setProgress((int) (mController.getAlpha() * 100));
            mAlphaHint.setText("透明度 " + pct(mController.getAlpha()));
            mDensityBar.setEnabled(true);
            mDensityBar.setMax(5);
            // Density 1..6 maps back to progress 0..5.
            mDensityBar.setProgress(mController.getDensity() - 1);
            mDensityHint.setText("密集度（越大越稀疏）" + mController.getDensity());
            mFontSizeBar.setMax(60);
            mFontSizeBar.setProgress((int) mController.getFontSize() - 12);
            mFontSizeHint.setText("字号 " + (int) mController.getFontSize() + "sp（12-72）");
        }
    }

    /**
     * Rounds to a whole percent; 0.5 gives "50%".
     */
    private static String pct(float v) {
        return Math.round(v * 100) + "%";
    }

    private static TextView label(Context ctx, String text) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setPadding(0, dp(ctx, 8), 0, dp(ctx, 4));
        return tv;
    }

    private static LinearLayout row(Context ctx) {
        LinearLayout l = new LinearLayout(ctx);
        l.setOrientation(LinearLayout.HORIZONTAL);
        return l;
    }

    /**
     * Zero width with a weight lets the field take the space left after the wrap-content button.
     */
    private static LinearLayout.LayoutParams lpWeight(float w) {
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.weight = w;
        return p;
    }

    private static LinearLayout.LayoutParams lpWrap() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Converts dp to px and rounds; at density 2.75, 16 dp gives 44 px.
     */
    private static int dp(Context ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Leaves only onStopTrackingTouch to implement, so each bar acts on release and not while it
     * is being dragged.
     */
    private abstract static class SimpleSeek implements SeekBar.OnSeekBarChangeListener {
        @Override public void onProgressChanged(SeekBar s, int p, boolean fromUser) {}
        @Override public void onStartTrackingTouch(SeekBar s) {}
    }
}
