/*
 * Contract for the quick-login screen. The presenter supplies the last account and builds the
 * saved-account dropdown adapter. The view shows these, switches to another login, or receives an
 * error or the logged-in user.
 */
package com.valrovan.official.contract;

import com.valrovan.official.adapter.DropdownAdapter;
import com.valrovan.official.vo.UserBean;

/**
 * 注销后的快速登录
 */
public interface QuickLoginContract {

    interface Presenter {
        UserBean getLastAccount();

        UserBean getDismissShowAccount();

        void getAccountList();

        void quickLogin();
    }

    interface View {
        void showLastAccount(UserBean user);

        void toOtherLogin();

        void showAccountList(DropdownAdapter adapter);

        void showError(String msg);

        void onLoginSuccess(UserBean user);
    }
}
