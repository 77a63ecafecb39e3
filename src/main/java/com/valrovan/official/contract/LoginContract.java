/*
 * Contract for the login screen. The presenter runs account, token, guest and SMS login and
 * manages the saved login record. The view receives either an error message or the logged-in user.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 账号、游客、短信登录
 */
public interface LoginContract {

    interface Presenter {
        UserBean getLastUser();

        void doGuestLogin();

        void doLogin(UserBean userBean);

        void doTokenLogin(UserBean userBean);

        void doSmsLogin(UserBean userBean);

        List<UserBean> getLoginRecord();

        void removeLoginRecord(String account);
    }

    interface View {
        void showError(String msg);

        void onLoginSuccess(UserBean user);
    }
}
