/*
 * Connects the shared WatermarkController to the SDK platform lifecycle. onCreate binds it to the
 * Activity and onDestroy tears it down. onInitCompleted stores the server watermark switch and
 * applies it, onLogin and onLogout set or clear the account shown, and onActivityResult forwards a
 * picked media Uri for extraction. invokeMethod handles two float-ball commands and replies
 * through CallbackHandler. mServerWm is the only state kept here; applyServerConfig reads it in
 * both onCreate and onInitCompleted, so until init has delivered a value, onCreate leaves the
 * display unchanged.
 */
package com.valrovan.sdk.plugin.watermark;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.InitResult;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水印平台接入。
 *
 * - onCreate/onDestroy：绑定 / 销毁 {@link WatermarkController}，并按服务端开关应用水印。
 * - onLogin/onLogout：把用户 uid 设为水印账号，登出时清空。
 * - onActivityResult：接收提取请求的回调，解码所选图片/视频。
 */
public class WatermarkPlatform extends ThirdAssistPlatform {
    public static final String TAG = "WatermarkPlatform";

    /** 服务端水印开关（init 下发）：1=浅色水印；2=深色水印；0=隐藏浮球；-1=未下发。 */
    private int mServerWm = -1;

    /**
     * Nothing is read from the Properties; configuration comes from ConfigWrapper and the init
     * result.
     */
    @Override
    public void init(Activity context, Properties props) {
    }

    @Override
    public void onCreate(Activity origin) {
        WatermarkController c = WatermarkController.get();
        // The debug flag is set before bind and applyServerConfig, because applyServerConfig reads
        // it to decide whether to show the float ball.
        c.setDebugEnabled(readDebugEnabled());
        c.bind(origin);
        applyServerConfig(c);
    }

    @Override
    public void onDestroy(Activity origin) {
        WatermarkController.get().destroy();
    }

    /** 透传方法：控制浮球显隐，其余交给父类。 */
    @Override
    public void invokeMethod(Activity context, String methodName, String params) {
        WatermarkController c = WatermarkController.get();
        // Only the two float-ball names are handled here; any other name goes to the parent
        // implementation.
        switch (methodName) {
            case "wm_show_float_ball":
                c.showFloatBall();
                ack(methodName, true, "float ball on");
                break;
            case "wm_hide_float_ball":
                c.hideFloatBall();
                ack(methodName, true, "float ball off");
                break;
            default:
                super.invokeMethod(context, methodName, params);
        }
    }

    /** 回执：经 CallbackHandler 回调执行结果。 */
    private void ack(String method, boolean ok, String msg) {
        try {
            JSONObject o = new JSONObject();
            o.put("method", method);
            // ret is 0 for success and -1 for failure; the object is passed to
            // CallbackHandler.compatCallback together with the method name.
            o.put("ret", ok ? 0 : -1);
            o.put("msg", msg);
            CallbackHandler.compatCallback("valrovan", "SdkAgent",
                    method, o);
        } catch (JSONException e) {
            LogUtil.e(TAG, "ack " + e);
        }
    }

    @Override
    public void onInitCompleted(InitResult result) {
        WatermarkController c = WatermarkController.get();
        c.setDebugEnabled(readDebugEnabled());
        // The stored value persists, so a later onCreate re-applies the same switch.
        mServerWm = result.getWatermark();
        LogUtil.i(TAG, "onInitCompleted watermark=" + mServerWm);
        applyServerConfig(c);

        // 3s 后在主线程刷新一次水印文案
        new Handler(Looper.getMainLooper()).postDelayed(c::refreshText, 3000L);
    }

    /**
     * 按服务端开关应用水印：1=浅色、2=深色并显示水印，0=隐藏浮球，其它不处理。
     * 仅在显示水印时，调试开关打开才同时显示浮球。
     */
    private void applyServerConfig(WatermarkController c) {
        if (mServerWm == 1) {
            c.setDarkMode(false);
            c.showWatermark();
        } else if (mServerWm == 2) {
            c.setDarkMode(true);
            c.showWatermark();
        } else {
            // For 0 only the float ball is hidden; -1 or any other value changes nothing. Both
            // cases return before the debug check, so the ball is never shown without a watermark.
            if (mServerWm == 0) {
                c.hideFloatBall();
            }
            return;
        }
        if (c.isDebugEnabled()) {
            c.showFloatBall();
        }
    }

    /** 调试开关：ConfigWrapper 中的 ln_fusion_enable_debug。 */
    private static boolean readDebugEnabled() {
        // parseBoolean gives true only for "true" in any letter case; any other value, or null,
        // gives false.
        return Boolean.parseBoolean(ConfigWrapper.getInstance()
                .get("ln_fusion_enable_debug", "false"));
    }

    @Override
    public void onLogin(Activity loginContext, String... args) {
        // The SDK-wide current user id wins; the first login argument is used only when that id is
        // empty, and a null result becomes an empty account.
        String uid = FusionSdkContext.curUserId;
        if (TextUtils.isEmpty(uid) && args != null && args.length > 0) {
            uid = args[0];
        }
        LogUtil.d(TAG, "onLogin uid=" + uid);
        WatermarkController.get().setAccount(uid == null ? "" : uid);
    }

    @Override
    public void onLogout(Activity context, String... args) {
        WatermarkController.get().setAccount("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other components and are ignored.
        if (requestCode != WatermarkController.REQ_PICK_WM_MEDIA) {
            return;
        }
        // A cancelled pick or a result without a data Uri is dropped without any message.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            WatermarkController.get().handleExtractResult(data.getData());
        }
    }

    @Override
    public String getTag() {
        return "watermark";
    }

    // ==== 生命周期空实现 ====
    @Override
    public void onStart(Activity origin) {
    }

    @Override
    public void onStop(Activity origin) {
    }

    @Override
    public void onPause(Activity origin) {
    }

    @Override
    public void onResume(Activity origin) {
    }

    @Override
    public void onRestart(Activity origin) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onExit(Activity origin) {
    }

    @Override
    public void onPay(Activity payContext, JSONObject payParams) {
    }

    @Override
    public void onCollectData(Activity context, JSONObject extDataParams) {
    }
}
