/*
 * Drives auto login for a view. tryGetAutoLoginUser offers the stored auto-login user only when
 * SDK init succeeded and UserManager says auto login applies. doAutoLogin logs in with that stored
 * user through UserManager.doAutoLogin and logs the outcome. On success, an unbound account under
 * an Activity context may be sent to the save-account notice instead of being reported to the
 * view.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.SaveAccountActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.ClsEventManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

/**
 * 自动登录的逻辑
 */
public class AutoLoginPresenter implements AutoLoginContract.Presenter {

    private final Context mContext;
    private final AutoLoginContract.View mAutoLoginView;
    private final UserManager mUserManager;

    public AutoLoginPresenter(Context context, AutoLoginContract.View autoLoginView){
        // The activity is kept, so that an unbound account can get the save-account notice.
        mContext=context;
        mAutoLoginView=autoLoginView;
        mUserManager=UserManager.getInstance(context);
    }

    @Override
    public void tryGetAutoLoginUser() {
        // Both checks must pass; otherwise the view is not called at all.
        if(ValroVanContext.isInitSucc()){
            if(mUserManager.isAutoLogin(mContext)){
                mAutoLoginView.onGetAutoLoginUser(mUserManager.getAutoLoginUser(mContext));
            }
        }
    }

    @Override
    public void doAutoLogin() {
        final UserBean autoLoginUser=mUserManager.getAutoLoginUser(mContext);
        // With no stored user nothing is sent and the view is not told.
        if(mUserManager.getAutoLoginUser(mContext)==null){
           return;
        }
        mUserManager.doAutoLogin(mContext, autoLoginUser, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException error) {
                // The failure event logs the stored user's login token, not the account name.
                ClsEventManager.autoLoginFailure(error.getErrorCode(), error.getMessage(), autoLoginUser.getLogin_token());
                mAutoLoginView.showError(error.getMessage());
            }

            @Override
            public void onComplete(UserBean response) {
                ClsEventManager.autoLoginSuccess();
                // A non-Activity context skips the bind checks and reports success directly, since
                // the notice needs an Activity.
                if(mContext instanceof Activity){
                    // A bound account succeeds at once. An unbound type 12 or type 11 account
                    // skips the notice when its init flag (isShowGuestBind or isShowAccountBind)
                    // is off. For example, type 12 with isShowGuestBind true, or any other type,
                    // falls through to the notice, and onLoginSuccess is not called here.
                    if(response.isBind()){
                        mAutoLoginView.onLoginSuccess(response);
                    }else{
                        // 12: 游客账号, 11: 普通账号
                        if(response.getType()==12 && !ValroVanContext.initResultBean.isShowGuestBind){
                            mAutoLoginView.onLoginSuccess(response);
                            return;
                        }
                        if(response.getType()==11 &&!ValroVanContext.initResultBean.isShowAccountBind){
                            mAutoLoginView.onLoginSuccess(response);
                            return;
                        }
                        // Opens the notice with the account, password, union uid and token, and
                        // the final argument true.
                        SaveAccountActivity.showSaveAccountNotice((Activity) mContext, response.getAccount(), response.getPassword(), response.getUnion_uid(),response.getLogin_token(),true);
                    }
                }else{
                    mAutoLoginView.onLoginSuccess(response);
                }
            }
        });
    }
}
