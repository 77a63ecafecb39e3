/*
 * Contract between the account registration presenter and its view. The presenter registers a name
 * and password. The view reports whether the agreement is accepted and receives either an error or
 * the registered credentials.
 */
package com.valrovan.official.contract;

/**
 * 账号注册
 */
public interface AccountRegContract {

    interface Presenter {
        void regAccount(String uname, String upsw);
    }

    interface View {
        boolean isAgreeProto();

        void showError(String msg);

        void regAccountSucc(String uname, String upsw);
    }
}
