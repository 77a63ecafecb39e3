/*
 * Hosts the SDK inside one activity and shows everything it reports back. onCreate sets up the
 * game's own reporting, gets the SDK object, registers a listener for login, logout and compat
 * callbacks, passes onCreate to the SDK, and ties each button to one SDK or reporting call. Each
 * later lifecycle and result override calls super first and then the SDK method of the same name,
 * so the SDK sees events in the activity's own order. Every callback and button writes one line
 * through log, which hops to the UI thread, so callbacks from any thread can log.
 */
package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sdk.features.monitor.InitConfig;
import com.sdk.features.monitor.LNMonitorSDK;
import com.valrovan.sdk.common.sentry.LNSentrySDK;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * The example game: does the host's part for the SDK (build it, forward the lifecycle, offer its calls
 * as buttons) and logs every callback it gets, one line each.
 */
public class GameActivity extends Activity {

    /**
     * Obtained once in onCreate; every lifecycle override below forwards to it.
     */
    private ValroVanSdk sdk;
    private TextView logTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Assigned before initReporting because that method's failure path logs through logTxt.
        logTxt = (TextView) findViewById(R.id.txt_log);
        // Runs before the SDK is obtained, so LNMonitorSDK is already set up when a login callback
        // calls updateUserInfo.
        initReporting();

        sdk = ValroVanSdk.getInstance(this);
        // The listener is set before sdk.onCreate is called, so it is in place for anything the
        // SDK reports from then on.
        CallbackHandler.setSdkListener(new CallbackHandler.SdkListener() {
            public void onLoginSuccess(String uid, String token) {
                log("onLoginSuccess: uid=" + uid + " token=" + token);
                // Passes only the uid with a null role id; reportRole passes the role id the same
                // way with a null uid.
                LNMonitorSDK.updateUserInfo(uid, null);
            }

            public void onLoginFailure(int code, String msg) {
                log("onLoginFailure: " + code + " " + msg);
            }

            public void onLogoutSuccess() {
                log("onLogoutSuccess");
            }

            public void compatCallback(String channelLabel, String className, String methodName, JSONObject data) {
                log("compatCallback: " + channelLabel + " " + className + "." + methodName + " " + data);
            }
        });
        sdk.onCreate(this);

        // Init reports through its own listener rather than the shared SdkListener; its outcome
        // only goes to the log.
        click(R.id.btn_init, () -> sdk.valroVanInit(this, null, new CallbackHandler.OnInitListener() {
            public void onSuccess() {
                log("onInit: onSuccess");
            }

            public void onFailure(int code, String msg) {
                log("onInit: onFailure " + code + " " + msg);
            }
        }));
        click(R.id.btn_login, () -> sdk.valroVanLogin(this));
        click(R.id.btn_role, this::reportRole);
        // Each tap builds a new order id from the current millisecond, so two taps share an id
        // only if they fall in the same millisecond. The server, role name and level match the
        // values reportRole sends.
        click(R.id.btn_pay, () -> sdk.valroVanCharge(this, "cp-" + System.currentTimeMillis(), "60 gems", 600L, "s1",
                "Hero", "12", false, "example-ext", "", "", new CallbackHandler.OnChargeListener() {
                    public void onSuccess(PayResult result) {
                        log("onCharge: onSuccess " + result);
                    }

                    public void onFailure(int code, String msg) {
                        log("onCharge: onFailure " + code + " " + msg);
                    }
                }));
        click(R.id.btn_logout, () -> sdk.valroVanLogout(this));
        // The activity finishes only when the SDK calls the exit callback back. The line is logged
        // before finish, while the view still exists.
        click(R.id.btn_exit, () -> sdk.valroVanExit(this, () -> {
            log("onExit: onGameExit");
            finish();
        }));
        click(R.id.btn_invoke, () -> {
            // The method name is trimmed but params is passed exactly as typed; the invoke call's
            // return value is logged.
            String method = ((EditText) findViewById(R.id.edt_method)).getText().toString().trim();
            String params = ((EditText) findViewById(R.id.edt_params)).getText().toString();
            log("invoke " + method + ": returned " + sdk.valroVanInvokeMethod(this, method, params));
        });
        click(R.id.btn_verify_mobile, () -> sdk.valroVanVerifiMobile(this, new CallbackHandler.OnVerifiMobileListener() {
            public void onSuccess() {
                log("onVerifiMobile: onSuccess");
            }

            public void onFailure(int code, String msg) {
                log("onVerifiMobile: onFailure " + code + " " + msg);
            }
        }));
        // Reuses the params field as the address, trimmed.
        click(R.id.btn_open_web, () -> sdk.valrovanOpenWeb(this, ((EditText) findViewById(R.id.edt_params)).getText().toString().trim()));
        click(R.id.btn_report_error, () -> {
            // The stack trace comes from a new exception that is never thrown, so the report is
            // sent without any real failure.
            LNMonitorSDK.reportError(this, LNMonitorSDK.ReporterType.SDK_CLIENT, "example game error",
                    android.util.Log.getStackTraceString(new IllegalStateException("example game error")), null);
            log("reportError: sent");
        });
        click(R.id.btn_crash_report, () -> {
            // The exception is captured without being thrown, so the app keeps running.
            LNSentrySDK.captureException(new IllegalStateException("example game crash"));
            log("crashReport: captured");
        });
    }

    /** The game's own error reporting, set up from its manifest settings. */
    private void initReporting() {
        try {
            // Reads three settings from the app's manifest meta-data. String.valueOf accepts both
            // text and number values, so the app id parses either way.
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // ANDROID_ID can be null; a fixed id is used then so the builder never gets null.
            String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            LNMonitorSDK.init(InitConfig.newBuilder(this).url(String.valueOf(meta.get("game.monitor_url")))
                    .appId(Integer.parseInt(String.valueOf(meta.get("game.monitor_app_id"))))
                    .uuid(uuid == null ? "example-device" : uuid).build());
            LNSentrySDK.init(this, String.valueOf(meta.get("game.sentry_dsn")));
        } catch (PackageManager.NameNotFoundException e) {
            log("reporting not set up: " + e);
        }
    }

    /**
     * Sends a fixed role, with every field as a string, to the SDK and then gives the monitor its
     * role id. The creation time is in seconds: 12345678 ms / 1000 gives "12345".
     */
    private void reportRole() {
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        role.setRoleid("role-1001");
        role.setRolename("Hero");
        role.setLevel("12");
        role.setServer_id("s1");
        role.setBalance("0");
        role.setVip("0");
        role.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        role.setExt("");
        sdk.setRoleData(this, role);
        LNMonitorSDK.updateUserInfo(null, role.getRoleid());
    }

    /**
     * Wraps a Runnable as the view's click listener; the id must exist in activity_game, or
     * findViewById returns null and this throws.
     */
    private void click(int id, Runnable action) {
        findViewById(id).setOnClickListener(v -> action.run());
    }

    /**
     * Callable from any thread: the append runs on the UI thread, and the scroll is posted again
     * so it runs after the append is handled, keeping the newest line in view.
     */
    private void log(String line) {
        runOnUiThread(() -> {
            logTxt.append(line + "\n");
            ScrollView scroll = (ScrollView) findViewById(R.id.scroll_log);
            scroll.post(() -> scroll.fullScroll(ScrollView.FOCUS_DOWN));
        });
    }

    /**
     * Each override from here on calls super first, then passes the same event to the SDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    /**
     * Passes the new intent on; getIntent still returns the old one, because setIntent is not
     * called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    /**
     * Every result is forwarded unfiltered; the activity handles no request codes of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(outState);
    }
}
