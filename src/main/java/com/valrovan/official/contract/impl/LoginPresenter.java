/*
 * Presenter for the login view that routes guest, password, token and SMS logins through
 * UserManager. It logs each outcome with ClsEventManager and forwards the message or the user to
 * the view. It also exposes the stored login records for listing and removal. Guest login applies
 * the same bind and notice rules as auto login, but only when the context is an Activity.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.SaveAccountActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.ClsEventManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 登录任务
 */
public class LoginPresenter implements LoginContract.Presenter{
    private Context mContext;
    private LoginContract.View mLoginView;
    private UserManager mUserManager;

    public LoginPresenter(Context context,LoginContract.View loginView){
        mContext=context;
        mLoginView=loginView;
        mUserManager=UserManager.getInstance(context);
    }

    @Override
    public UserBean getLastUser() {
        return mUserManager.getLastLoginUser(mContext);
    }
    @Override
    public void doGuestLogin() {
        mUserManager.doGuestLogin(mContext, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException error) {
                // The guest failure event carries the last stored account name, or an empty string
                // when no user is stored.
                UserBean lastUser = getLastUser();
                String account = "";
                if (lastUser != null) {
                    account = lastUser.getAccount();
                }
                ClsEventManager.guestLoginFailure(error.getErrorCode(), error.getMessage(), account);
                // The error is shown only when a view is attached.
                if(mLoginView!=null){
                    mLoginView.showError(error.getMessage());
                }
            }

            @Override
            public void onComplete(UserBean response) {
                ClsEventManager.guestLoginSuccess();
                // With a non-Activity context, a successful guest login is logged but never
                // reported to the view.
                if(mContext instanceof Activity){
                    // Bound accounts succeed directly. Unbound type 12 or type 11 accounts skip
                    // the notice when the matching init flag is off. Every other unbound case
                    // opens the save-account notice, with the last argument false, instead of
                    // calling onLoginSuccess.
                    if(response.isBind()){
                        mLoginView.onLoginSuccess(response);
                    }else{
                        // 12: 游客账号, 11: 普通账号
                        if(response.getType()==12 && !ValroVanContext.initResultBean.isShowGuestBind){
                            mLoginView.onLoginSuccess(response);
                            return;
                        }
                        if(response.getType()==11 &&!ValroVanContext.initResultBean.isShowAccountBind){
                            mLoginView.onLoginSuccess(response);
                            return;
                        }
                        SaveAccountActivity.showSaveAccountNotice((Activity) mContext, response.getAccount(), response.getPassword(), response.getUnion_uid(),response.getLogin_token(),false);
                    }
                }
            }
        });
    }

    @Override
    public void doLogin(final UserBean userBean) {
        // Password login; failures are logged with the account name from the request.
        mUserManager.doLogin(mContext, userBean, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException error) {
                ClsEventManager.accountLoginFailure(error.getErrorCode(), error.getMessage(), userBean.getAccount());
                if(mLoginView!=null){
                    mLoginView.showError(error.getMessage());
                }
            }

            @Override
            public void onComplete(UserBean response) {
                ClsEventManager.accountLoginSuccess();
                if(mLoginView!=null){
                    // The account name from the request is written onto the response before the
                    // view receives it, so the view sees the name that was entered.
                    response.setAccount(userBean.getAccount());
                    mLoginView.onLoginSuccess(response);
                }
            }
        });
    }

    @Override
    public void doTokenLogin(final UserBean userBean) {
        // Token login reuses UserManager.doAutoLogin with the given user, and its failure event
        // logs that user's login token.
        mUserManager.doAutoLogin(mContext, userBean, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException error) {
                ClsEventManager.autoLoginFailure(error.getErrorCode(), error.getMessage(), userBean.getLogin_token());
                mLoginView.showError(error.getMessage());
            }

            @Override
            public void onComplete(UserBean response) {
                ClsEventManager.autoLoginSuccess();
                mLoginView.onLoginSuccess(response);
            }
        });
    }

    @Override
    public void doSmsLogin(final UserBean userBean) {
        // SMS login; the failure event logs the account field of the request.
        mUserManager.doSmsLogin(mContext, userBean, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException error) {
                ClsEventManager.mobileLoginFailure(error.getErrorCode(), error.getMessage(), userBean.getAccount());
                mLoginView.showError(error.getMessage());
            }

            @Override
            public void onComplete(UserBean response) {
                ClsEventManager.mobileLoginSuccess();
                mLoginView.onLoginSuccess(response);
            }
        });
    }

    @Override
    public List<UserBean> getLoginRecord() {
        // All stored login users, as held by UserManager.
        return mUserManager.findAllUser();
    }

    @Override
    public void removeLoginRecord(String account) {
        // Deletes the stored record whose account matches the given name.
        mUserManager.delUser(account);
    }
}
