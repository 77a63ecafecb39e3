/*
 * Contract for auto login. The presenter finds the auto-login user, reported through
 * onGetAutoLoginUser. doAutoLogin's outcome reaches the view as onLoginSuccess or showError.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

/**
 * 自动登录
 */
public interface AutoLoginContract {

    interface Presenter {
        void tryGetAutoLoginUser();

        void doAutoLogin();
    }

    interface View {
        void onGetAutoLoginUser(UserBean user);

        void showError(String msg);

        void onLoginSuccess(UserBean user);
    }
}
