/*
 * Presenter for quick login with stored accounts. It keeps a current account, initially the last
 * login user, and a separate dropdown pick. getAccountList builds a DropdownAdapter whose
 * callbacks update both fields and the view. quickLogin logs in with the current account through
 * doAutoLogin, so getLastAccount or a pick must set it first, or the call does nothing.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.adapter.DropdownAdapter;
import com.valrovan.official.contract.QuickLoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.ClsEventManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 快速登录的任务
 */
public class QuickLoginPresenter implements QuickLoginContract.Presenter {
    private Context mContext;
    private UserManager mUserManager;
    private QuickLoginContract.View mQuickLoginView;

    //当前选中的
    private UserBean mCurrentAccount;

    /**
     * The account picked in the dropdown since it was last opened. It is null until a pick, and
     * again once the picked account is removed.
     */
    private UserBean mSelectAccount;

    public QuickLoginPresenter(Context context, QuickLoginContract.View quickLoginView) {
        mContext = context;
        mQuickLoginView = quickLoginView;
        mUserManager = UserManager.getInstance(context);
    }

    @Override
    public UserBean getLastAccount() {
        // Also stores the result as the current account that quickLogin uses.
        mCurrentAccount = mUserManager.getLastLoginUser(mContext);
        return mCurrentAccount;
    }

    @Override
    public UserBean getDismissShowAccount() {
        // A pick made in the dropdown wins over the current account.
        if (mSelectAccount != null) {
            return mSelectAccount;
        }
        return mCurrentAccount;
    }

    @Override
    public void getAccountList() {
        //初始化选中账号
        mSelectAccount = null;
        // The stored users are read once, when the list is built.
        final List<UserBean> users = mUserManager.findAllUser();
        DropdownAdapter dropdownAdapter = new DropdownAdapter(users, mContext, new DropdownAdapter.SelectListener() {
            @Override
            public void select(UserBean userBean) {
                // A pick sets both the current account and the pick, then shows it.
                mCurrentAccount = userBean;
                mSelectAccount = userBean;
                mQuickLoginView.showLastAccount(userBean);
            }

            @Override
            public void removeAccount(UserBean userBean) {
                //删除已经记住的登录用户信息
                mUserManager.delUser(userBean.getAccount());
                // This is an identity comparison, so the pick is cleared only when the removed
                // object is the same instance.
                if (userBean == mSelectAccount) {
                    mSelectAccount = null;
                }
                // After a removal the current account falls back to the last login user. The view
                // is refreshed, showing null, only when no user is left.
                mCurrentAccount = mUserManager.getLastLoginUser(mContext);
                if (mCurrentAccount == null) {
                    mQuickLoginView.showLastAccount(mCurrentAccount);
                }
            }

            @Override
            public void addAccount() {
                // Resets the current account to the last login user and shows it before moving to
                // the other login screen.
                UserBean currentUser = getLastAccount();
                mQuickLoginView.showLastAccount(currentUser);
                mQuickLoginView.toOtherLogin();
            }

            @Override
            public void finish() {
                // Closing restores the last login user as current, so quickLogin then uses it
                // while getDismissShowAccount still returns an earlier pick.
                UserBean currentUser = getLastAccount();
                mQuickLoginView.showLastAccount(currentUser);
            }
        });
        mQuickLoginView.showAccountList(dropdownAdapter);
    }

    @Override
    public void quickLogin() {
        // With no current account nothing is sent and no callback runs.
        if (null != mCurrentAccount) {
            mUserManager.doAutoLogin(mContext, mCurrentAccount, new IResponse<UserBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException error) {
                    // Reads mCurrentAccount when the error arrives, which may differ from the
                    // account that was sent.
                    ClsEventManager.autoLoginFailure(error.getErrorCode(), error.getMessage(), mCurrentAccount.getLogin_token());
                    mQuickLoginView.showError(error.getMessage());
                }

                @Override
                public void onComplete(UserBean response) {
                    ClsEventManager.autoLoginSuccess();
                    mQuickLoginView.onLoginSuccess(response);
                }
            });
        }
    }
}
