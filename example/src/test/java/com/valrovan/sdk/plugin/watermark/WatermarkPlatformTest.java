/*
 * Drives WatermarkPlatform through its lifecycle on a Robolectric activity with native graphics.
 * With watermark mode 1, login adds a visible watermark and a float ball to the decor view.
 * invokeMethod hides and shows the ball and acknowledges each call through the compat callback.
 * Tapping the ball opens a panel whose checkbox swaps the visible mark for the invisible one and
 * whose extract button starts a picker. Mode 2 switches to the invisible mark; a PNG screenshot of
 * the decor is returned as the picker result, and the result dialog must report the uid. Static
 * config and user id are cleared at the end.
 */
package com.valrovan.sdk.plugin.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.plugin.watermark.view.InvisibleWatermarkView;
import com.valrovan.sdk.plugin.watermark.view.VisibleWatermarkView;
import com.valrovan.sdk.plugin.watermark.view.WatermarkFloatBall;
import com.valrovan.sdk.vo.InitResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** WatermarkPlatform driven as AssistSdkManager drives it (issue 10 item 1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkPlatformTest {

    /**
     * Each compat callback is stored as "method ret" so the order and return codes can be compared
     * as one string.
     */
    private final List<String> acks = new ArrayList<>();

    @Test
    public void serverSwitchLoginFloatBallAndScreenshotExtract() throws Exception {
        CallbackHandler.setSdkListener(new CallbackHandler.SdkListener() {
            public void onLoginSuccess(String uid, String token) { }
            public void onLoginFailure(int code, String msg) { }
            public void onLogoutSuccess() { }
            public void compatCallback(String label, String cls, String method, JSONObject data) {
                acks.add(method + " " + data.optInt("ret"));
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(game);
        // Gives the screenshot a known white background under the watermark.
        content.setBackgroundColor(0xFFFFFFFF);
        game.setContentView(content);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();

        ConfigWrapper.getInstance().put("ln_fusion_enable_debug", "true");   // SdkAgent copies it from the game's properties
        WatermarkPlatform wm = new WatermarkPlatform();
        wm.init(game, new Properties());
        wm.onCreate(game);
        InitResult init = new InitResult();
        // Mode 1: after login, a visible watermark view and a float ball are expected on the decor
        // view.
        init.setWatermark(1);
        wm.onInitCompleted(init);
        FusionSdkContext.curUserId = "1234567";                              // as CallbackHandler.onLoginSuccess
        wm.onLogin(game, "1234567", "player");
        // The views are added through posted work, so the looper is idled before searching the
        // tree.
        ShadowLooper.idleMainLooper();
        VisibleWatermarkView visible = find(decor, VisibleWatermarkView.class, null);
        assertNotNull(visible);
        assertNotNull(find(decor, WatermarkFloatBall.class, null));

        wm.invokeMethod(game, "wm_hide_float_ball", "");
        ShadowLooper.idleMainLooper();
        assertEquals(null, find(decor, WatermarkFloatBall.class, null));
        wm.invokeMethod(game, "wm_show_float_ball", "");
        ShadowLooper.idleMainLooper();
        assertNotNull(find(decor, WatermarkFloatBall.class, null));
        // Each call was acknowledged once with ret 0, in call order.
        assertEquals("[wm_hide_float_ball 0, wm_show_float_ball 0]", acks.toString());

        View ball = find(decor, WatermarkFloatBall.class, null);                 // a tap opens the adjust dialog
        // A down and an up at the same point make a tap rather than a drag.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        Dialog adjust = ShadowDialog.getLatestDialog();
        View panel = adjust.getWindow().getDecorView();
        // Checking the panel's checkbox detaches the visible view and adds an invisible one;
        // unchecking puts the visible view back.
        find(panel, CheckBox.class, null).setChecked(true);                    // dark mode from the panel
        ShadowLooper.idleMainLooper();
        assertEquals(null, visible.getParent());
        assertNotNull(find(decor, InvisibleWatermarkView.class, null));
        find(panel, CheckBox.class, null).setChecked(false);
        ShadowLooper.idleMainLooper();
        assertNotNull(visible.getParent());
        find(panel, Button.class, "提取水印（选图/录屏解码）").performClick();
        // The extract button, found by its label, starts an activity for result with
        // REQ_PICK_WM_MEDIA.
        assertEquals(WatermarkController.REQ_PICK_WM_MEDIA, shadowOf(game).getNextStartedActivityForResult().requestCode);
        adjust.dismiss();

        // A new init result with mode 2 switches to the invisible mark without a new login.
        init.setWatermark(2);
        wm.onInitCompleted(init);
        ShadowLooper.idleMainLooper();
        assertEquals(null, visible.getParent());
        assertNotNull(find(decor, InvisibleWatermarkView.class, null));

        // Draws the whole decor, invisible overlay included, into a bitmap; PNG keeps every pixel,
        // so the mark survives the save.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = File.createTempFile("shot", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Passes back the screenshot file as if the picker had returned it.
        wm.onActivityResult(WatermarkController.REQ_PICK_WM_MEDIA, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // Waits up to 200 × 50 ms, idling the looper, until a new dialog replaces the adjust
        // panel, since the result arrives later than this call.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == adjust; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) result.findViewById(android.R.id.message)).getText().toString();
        // The dialog text must include the dot-matrix decode line with uid 1234567.
        assertTrue(msg, msg.contains("点阵解码：uid = 1234567"));
        // Cleans up the statics so later tests do not see debug mode or a logged-in user.
        wm.onLogout(game);
        wm.onDestroy(game);
        ConfigWrapper.getInstance().put("ln_fusion_enable_debug", null);
        FusionSdkContext.curUserId = null;
    }

    /**
     * Depth-first search that returns the first view of the type; when text is given, the view is
     * cast to TextView, so it only suits TextView types such as Button and CheckBox.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) return t;
        }
        return null;
    }
}
