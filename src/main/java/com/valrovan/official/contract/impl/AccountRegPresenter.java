/*
 * Handles account registration for a view. It first requires the protocol agreement, then passes
 * the name and password to UserManager.doAccountReg. The asynchronous callback logs a success or
 * failure event through ClsEventManager and reports the result back to the view.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.ClsEventManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

/**
 * 账号注册的逻辑
 */
public class AccountRegPresenter implements AccountRegContract.Presenter {

    private Context mContext;
    private AccountRegContract.View mAccountRegView;
    private UserManager mUserManager;

    public AccountRegPresenter(Context context, AccountRegContract.View accountRegView){
        mContext=context;
        mAccountRegView=accountRegView;
        mUserManager=UserManager.getInstance(context);
    }

    @Override
    public void regAccount(final String uname, final String upsw) {
        // With the protocol box unchecked, a localized error is shown and no request is sent.
        if(!mAccountRegView.isAgreeProto()){
            mAccountRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln4_account_regist_protocol_check")));
            return;
        }
        // onStart does nothing; the work happens in the error and completion callbacks.
        mUserManager.doAccountReg(mContext, uname, upsw, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException error) {
                // The failure event records the error code, the message and the attempted user
                // name before the view sees the message.
                ClsEventManager.accountRegFailure(error.getErrorCode(), error.getMessage(), uname);
                mAccountRegView.showError(error.getMessage());
            }

            @Override
            public void onComplete(BaseResponse response) {
                ClsEventManager.accountRegSuccess();
                // On success the same name and password go back to the view.
                mAccountRegView.regAccountSucc(uname, upsw);
            }
        });
    }
}
