/*
 * Base class for the official SDK's screens. It resolves layouts, views and strings by name from
 * the app package, and it chains login screens so that a successful login closes the whole stack.
 * It then finishes a login with a real-name check, a protocol confirmation for the account and
 * finally the login callback. Screens call loginDone on success and backOrCancel for Back; the
 * static helpers work on ValroVanContext's shared login state.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.logic.FloatManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;

/**
 * 官方SDK界面的基类: 按名字在应用包里查资源; 登录界面之间用 startActivityForResult 串起来,
 * 上层界面登录成功(RESULT_OK)时下层一并关闭
 */
public abstract class BaseActivity extends Activity {

    private static final String EXTRA_CAN_BACK = "extra_can_back";
    /**
     * Request code used for every chained login screen; onActivityResult reacts only to this code.
     */
    private static final int REQ_LOGIN = 0x4c4e;

    protected int layout(String name) {
        return res(this, name, "layout");
    }

    protected int id(String name) {
        return res(this, name, "id");
    }

    protected String string(String name) {
        return getString(res(this, name, "string"));
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    static int res(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 找到名为 name 的视图并设置点击
     */
    protected View click(String name, View.OnClickListener listener) {
        View view = findViewById(id(name));
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public void showError(String msg) {
        TextView msgTxt = findViewById(id("ln_msg_txt"));
        if (msgTxt != null) {
            msgTxt.setVisibility(View.VISIBLE);
            msgTxt.setText(msg);
        }
    }

    /**
     * 从SDK界面打开另一个登录界面: 能返回时等它的结果, 否则本界面让位
     */
    static void startLoginScreen(Activity from, Intent intent, boolean canBack) {
        intent.putExtra(EXTRA_CAN_BACK, canBack);
        // A screen that can return is started for a result, so its RESULT_OK reaches this screen's
        // onActivityResult; otherwise no result links the two screens.
        if (canBack) {
            from.startActivityForResult(intent, REQ_LOGIN);
        } else {
            from.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a child's RESULT_OK this screen passes RESULT_OK on and finishes, so the success
        // cascades down through every screen opened for a result.
        if (requestCode == REQ_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 登录界面登录成功
     */
    protected void loginDone(UserBean user) {
        // The result is set before finishing so the screen below closes too; the certificate and
        // protocol steps then run from static state, independent of this screen.
        setResult(RESULT_OK);
        finish();
        checkCert(user);
    }

    /**
     * 登录界面的返回键: 由游戏直接打开的界面视为取消登录
     */
    protected void backOrCancel() {
        // When the screen was opened with canBack false, or without the extra at all, Back reports
        // login cancelled (-102) before closing; otherwise it just returns to the previous screen.
        if (!getIntent().getBooleanExtra(EXTRA_CAN_BACK, false)) {
            CallbackHelper.onLoginFailure(-102, string("ln_login_cancel"));
        }
        finish();
    }

    /**
     * 登录的收尾: 实名检查, 再按账号确认协议, 最后回调登录结果
     */
    public static void checkCert(final UserBean user) {
        final Context context = ValroVanContext.context;
        CertResult cert = ValroVanContext.certResult;
        // A pending real-name requirement stops the login here with -105.
        if (cert != null && cert.isNeedCert()) {
            loginRefused(context, -105, "ln_cert_need");
            return;
        }
        // Agreeing in the protocol dialog reports the login with the account, union uid and token;
        // closing it fails the login with -102.
        ProtocalDialogActivity.showProtocalDialog(context, user.getAccount(), ValroVanContext.initResultBean.protocal_url,
                ValroVanContext.initResultBean.protocal_version, new ProtocalDialogActivity.OnCloseListener() {
                    @Override
                    public void onAgree() {
                        CallbackHelper.onLoginSuccess(user.getAccount(), user.getUnion_uid(), user.getLogin_token());
                    }

                    @Override
                    public void onClose() {
                        loginRefused(context, -102, "ln_protocol_refused");
                    }
                });
    }

    /**
     * 登录已在服务端成功但不放行: 撤销本地登录状态并回调失败
     */
    private static void loginRefused(Context context, int code, String msgName) {
        // Clearing isLogin and currentUser and removing the float keeps the refused account from
        // appearing logged in elsewhere in the SDK.
        ValroVanContext.isLogin = false;
        ValroVanContext.currentUser = null;
        FloatManager.getInstance(context).removeFloat();
        CallbackHelper.onLoginFailure(code, context.getString(res(context, msgName, "string")));
    }

    /**
     * 打开协议页(注册时查看)
     */
    static void showProtocol(Context context) {
        String url = ValroVanContext.initResultBean.protocal_url;
        if (!StringUtils.isEmpty(url)) {
            NoticeDialogActivity.showWebDialog(context, url, new NoticeDialogActivity.OnCloseListener() {
                @Override
                public void onClose() {
                }
            });
        }
    }
}
