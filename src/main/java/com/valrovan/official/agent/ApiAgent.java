/*
 * Connects the calling game to init, login, charge, logout and exit flows and forwards activity
 * lifecycle calls. valroVanInit copies appInfo into ValroVanContext and runs InitialManager; later
 * calls read the init result from ValroVanContext to decide whether to open a NoticeDialogActivity
 * gate first. Login ends in doLogin, which picks quick, guest, auto or index login. Charging ends
 * either in a web order request through PayManager or directly in PyWebViewActivity. Results reach
 * the game through CallbackHelper or the listeners passed in, and setRoleData and valroVanLogout
 * change per-instance state that showPay and doLogin read.
 */
package com.valrovan.official.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.BaseActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.PyWebViewActivity;
import com.valrovan.official.activity.QuickLoginActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.ClsEventManager;
import com.valrovan.official.logic.FloatManager;
import com.valrovan.official.logic.InitialManager;
import com.valrovan.official.logic.PayManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.UserBean;

/**
 * Entry point for init, login, charge, logout and exit. Most state lives in ValroVanContext statics,
 * so a second instance shares it. mGameRole and isLogout are per instance.
 */
public class ApiAgent {
    private static final String TAG = "ApiAgent";
    /**
     * Static, so it holds the activity from the latest valroVanInit or valroVanLogin call across
     * all instances; valroVanInit assigns it even when activity is null.
     */
    public static Activity curActivity;
    private GameRoleBean mGameRole;
    /**
     * Set by valroVanLogout and cleared by the next doLogin, so exactly one login after a logout goes
     * to quick login.
     */
    private boolean isLogout = false;
    /**
     * Taken once from the PayManager singleton in the constructor; only showPay uses it.
     */
    private PayManager mPayManager;

    public ApiAgent() {
        mPayManager = PayManager.getInstance();
    }

    public void valroVanInit(Activity activity, AppInfo appInfo, final CallbackHelper.OnInitListener listener) {
        // context is only replaced by a non-null activity, so a null argument keeps the previous
        // one while curActivity becomes null.
        if (activity != null)
            ValroVanContext.context = activity;
        curActivity = activity;
        // appInfo is dereferenced right after without a null check, so callers must pass one; only
        // activity may be null.
        ValroVanContext.appInfo = appInfo;
        ValroVanContext.host = appInfo.getHost();
        ValroVanContext.language  = appInfo.getLanguage();
        ValroVanContext.source_language  = appInfo.getSource_language();
        ValroVanContext.clound_game  = appInfo.getClound_game();
        Constant.Message.init();
        // The listener only hears the outcome: onComplete maps to onSuccess with the response
        // discarded, and onError passes the exception's code and message to onFailure; a null
        // listener is allowed.
        InitialManager.getInstance(activity).init(activity, new IResponse<InitializeResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitializeResponse t) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(ValroVanException e) {
                if (listener != null) {
                    listener.onFailure(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Activity activity) {
    }

    /**
     * The float is removed on destroy and stop and shown again on resume, but only while
     * ValroVanContext.isLogin is set.
     */
    public void onDestroy(Activity activity) {
        if (ValroVanContext.isLogin) {
            FloatManager.getInstance(activity).removeFloat();
        }
    }

    public void onResume(Activity activity) {
        if (ValroVanContext.isLogin) {
            FloatManager.getInstance(activity).showFloat();
        }
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
        if (ValroVanContext.isLogin) {
            FloatManager.getInstance(activity).removeFloat();
        }
        // Called on every stop, whether or not a user is logged in.
        OkHttpAsyncTask.stopAllHttpTask();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    /**
     * Checks, in order, the init result, the is_login switch, then login_notice. With login
     * disabled, the notice is shown and closing it reports failure -102. With a notice, closing it
     * continues to doLogin; with no notice, doLogin runs at once. If init has not succeeded but
     * appInfo is stored, init is rerun and doLogin follows on success; otherwise failure -104 is
     * reported.
     */
    public void valroVanLogin(final Activity activity, boolean isNotAutoLogin) {
        curActivity = activity;
        if (ValroVanContext.isInitSucc()) {
            if (!ValroVanContext.initResultBean.is_login) {
                // 登录暂停
                NoticeDialogActivity.showNoticeDialog(activity, Constant.Message.LOGIN_DISABLE_TITLE,
                        ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {
                            @Override
                            public void onClose() {
                                CallbackHelper.onLoginFailure(-102, Constant.Message.LOGIN_DISABLE_MESSAGE);
                            }
                        });
            } else {
                // 正常开放登录
                if (!StringUtils.isEmpty(ValroVanContext.initResultBean.login_notice)) {
                    // 有公告显示公告
                    NoticeDialogActivity.showNoticeDialog(activity, Constant.Message.BULLETIN,
                            ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    doLogin(activity, isNotAutoLogin);
                                }
                            });
                } else {
                    // 无公告直接登录
                    doLogin(activity, isNotAutoLogin);
                }
            }
        } else if (!ValroVanContext.isInitSucc()) {
            // 未初始化
            if (ValroVanContext.appInfo == null) {
                // 未初始化且没有appInfo数据放弃登录
                CallbackHelper.onLoginFailure(-104, Constant.Message.INIT_NULL);
                return;
            } else {
                // 未初始化但是有appInfo数据执行初始化方法
                valroVanInit(activity, ValroVanContext.appInfo, new CallbackHelper.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        doLogin(activity, isNotAutoLogin);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        CallbackHelper.onLoginFailure(-104, Constant.Message.LOGIN_INIT_FAIL);
                    }
                });
            }
        }
    }

    /**
     * 直接开始登录
     */
    private void doLogin(final Activity activity, boolean isNotAutoLogin) {
        // Branch order matters: a pending logout beats every other path. Next, the clound_game
        // value "2" forces guest login; then auto-login runs if UserManager allows it and
        // isNotAutoLogin is false; otherwise the index screen opens. For example, after
        // valroVanLogout the next call opens quick login even when clound_game is "2".
        if (isLogout) {
            QuickLoginActivity.startLogin(activity);
            isLogout = false;
        } else if(ValroVanContext.clound_game.equalsIgnoreCase("2")){
            UserManager.getInstance(activity).doGuestLogin(activity, new IResponse<UserBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(UserBean userBean) {
                    ClsEventManager.guestLoginSuccess();
                    // The guest path reports success directly through CallbackHelper; the
                    // auto-login path below instead hands the user to BaseActivity.checkCert and
                    // does not call CallbackHelper itself.
                    CallbackHelper.onLoginSuccess(userBean.getAccount(), userBean.getUnion_uid(), userBean.getLogin_token());
                    ValroVanContext.isLogin = true;
                }

                @Override
                public void onError(ValroVanException e) {
                    UserBean guestUser = UserManager.getInstance(activity).getLastLoginUser(activity);
                    // A missing last user is logged with an empty account string.
                    ClsEventManager.guestLoginFailure(e.getErrorCode(), e.getMessage(), guestUser != null ? guestUser.getAccount() : "");
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    CallbackHelper.onLoginFailure(e.getErrorCode(), e.getMessage());
                }
            });
        } else if (UserManager.getInstance(activity).isAutoLogin(activity)
                && !isNotAutoLogin) {
            // The AutoLoginActivity screen is used when init has not succeeded or login_sec is
            // non-zero; only when init succeeded and login_sec is 0 does auto-login run in place
            // without a screen.
            if (!ValroVanContext.isInitSucc() || ValroVanContext.initResultBean.login_sec != 0) {
                AutoLoginActivity.startAutoLogin(activity);
            } else {
                final UserBean autoLoginBean = UserManager.getInstance(activity).getAutoLoginUser(activity);
                UserManager.getInstance(activity).doAutoLogin(activity, autoLoginBean, new IResponse<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(UserBean t) {
                        ClsEventManager.autoLoginSuccess();
                        FloatManager.getInstance(activity).showFloat();
                        BaseActivity.checkCert(t);
                    }

                    @Override
                    public void onError(ValroVanException e) {
                        Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        ClsEventManager.autoLoginFailure(e.getErrorCode(), e.getMessage(), autoLoginBean.getLogin_token());
                        // A failed in-place auto-login falls back to the LoginActivity screen
                        // after a toast and a failure event; no login failure callback fires here.
                        LoginActivity.startLogin(activity, false);
                    }
                });
            }
        } else {
            IndexActivity.startIndex(activity, false);
        }
    }

    /**
     * Registers the charge listener first, then gates on the init result, is_pay and pay_notice
     * the same way login does; if init has not succeeded it returns after registering, with no
     * dialog and no callback.
     */
    public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount,
                            final String serverNo, final String roleName, final String rolelevel,final boolean isFixed, final String extension,
                            final CallbackHelper.OnChargeListener onChargeListener) {
        CallbackHelper.setOnChargeListener(onChargeListener);
        if (ValroVanContext.isInitSucc()) {
            if (!ValroVanContext.initResultBean.is_pay) {
                // 支付暂停
                NoticeDialogActivity.showNoticeDialog(context, Constant.Message.PAY_DISABLE_TITLE,
                        ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                            @Override
                            public void onClose() {
                                CallbackHelper.onChargeFailure(-102, Constant.Message.PAY_DISABLE_MESSAGE);
                            }
                        });
            } else {
                // 正常开放支付
                if (!StringUtils.isEmpty(ValroVanContext.initResultBean.pay_notice)) {
                    // 有公告显示公告
                    NoticeDialogActivity.showNoticeDialog(context, Constant.Message.BULLETIN,
                            ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener);
                                }
                            });
                } else {
                    // 无公告直接开启支付
                    showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel,isFixed, extension, onChargeListener);
                }
            }
        }
    }

    /**
     * Skips the order request: the given url and js go straight to PyWebViewActivity, behind the
     * same is_pay and pay_notice gates as the other overload.
     */
    public void valroVanCharge(final Context context, final String url, final String js, final long amount,final CallbackHelper.OnChargeListener onChargeListener) {
        CallbackHelper.setOnChargeListener(onChargeListener);
        if (ValroVanContext.isInitSucc()) {
            if (!ValroVanContext.initResultBean.is_pay) {
                // 支付暂停
                NoticeDialogActivity.showNoticeDialog(context, Constant.Message.PAY_DISABLE_TITLE,
                        ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                            @Override
                            public void onClose() {
                                CallbackHelper.onChargeFailure(-102, Constant.Message.PAY_DISABLE_MESSAGE);
                            }
                        });
            } else {
                // 正常开放支付
                if (!StringUtils.isEmpty(ValroVanContext.initResultBean.pay_notice)) {
                    // 有公告显示公告
                    NoticeDialogActivity.showNoticeDialog(context, Constant.Message.BULLETIN,
                            ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    PyWebViewActivity.startPay(context, url, js, amount);
                                }
                            });
                } else {
                    // 无公告直接开启支付
                    PyWebViewActivity.startPay(context, url, js, amount);
                }
            }
        }
    }

    /**
     * 执行支付
     */
    private void showPay(final Context context, final String orderId, final String goodName, final long amount,
                         final String serverNo, final String roleName, final String rolelevel,final boolean isFixed, final String extension,
                         CallbackHelper.OnChargeListener onChargeListener) {
        // Without a current user it returns before any request, so neither a payment page nor
        // onChargeFailure follows.
        if (ValroVanContext.currentUser == null) {
            return;
        }
        // roleId comes from the last setRoleData call and is "" if none was made; roleName and
        // rolelevel come from the caller instead.
        String roleId = mGameRole == null ? "" : mGameRole.getRoleid();
        mPayManager.doWebOrderRequest(context, orderId, goodName, amount, serverNo, roleId, roleName,rolelevel,extension,
                new IResponse<WebOrderResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(WebOrderResponse t) {
                        // The order response supplies the page url and the hackjs script, and
                        // amount is passed through from the charge call.
                        PyWebViewActivity.startPay(context, t.data.getUrl(),t.data.getHackjs(), amount);
                    }

                    @Override
                    public void onError(ValroVanException e) {
                        // Every order error is reported with code -102 and the exception's
                        // message, not the exception's own error code.
                        CallbackHelper.onChargeFailure(-102, e.getMessage());
                    }
                });
    }

    public void valroVanLogout(Activity activity) {
        // The flag is set before logging out, so the next valroVanLogin opens quick login instead of
        // auto-login.
        isLogout = true;
        // onLogoutSuccess is fired right after logoutUser returns, without waiting on any callback
        // from it.
        UserManager.getInstance(activity).logoutUser(activity,
                ValroVanContext.currentUser);
        CallbackHelper.onLogoutSuccess();
    }

    /**
     * Forwards straight to onGameExit; the activity is not used, and a null listener makes this a
     * no-op.
     */
    public void ValroVanExit(Activity activity, final CallbackHelper.OnExitListener onExitListener) {
        if (onExitListener != null) {
            onExitListener.onGameExit();
        }
    }

    /**
     * context is ignored; the stored role only feeds the roleId that showPay sends.
     */
    public void setRoleData(Context context, GameRoleBean gameRole) {
        mGameRole = gameRole;
    }
}
