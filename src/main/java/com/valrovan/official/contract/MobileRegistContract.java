/*
 * Contract for phone registration. The presenter sends SMS codes for registration or login and
 * drives a countdown, which the view shows through refeshSmsCountDown and smsCountDownFinish. It
 * also registers with phone, code and password, reporting back through regMobileSucc or showError.
 */
package com.valrovan.official.contract;

/**
 * 手机注册与短信验证码
 */
public interface MobileRegistContract {

    interface Presenter {
        void refreshRegView(View regView);

        void checkSmsState(int type);

        void sendSmsCode(String phone);

        void sendSmsCodeForLogin(String phone);

        void regAccount(String phone, String code, String upsw);
    }

    interface View {
        void refeshSmsCountDown(int seconds);

        void smsCountDownFinish();

        void showError(String msg);

        void sendSmsSucc(String phone, boolean isCounting);

        boolean isAgreeProto();

        void regMobileSucc(String phone, String upsw);
    }
}
