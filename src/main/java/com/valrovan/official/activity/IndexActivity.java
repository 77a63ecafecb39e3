/*
 * Landing screen for logging in, offering account login, SMS login, registration and guest login.
 * The first three open LoginActivity in the matching mode as a returnable child, so a successful
 * login there closes this screen too through BaseActivity's result chain. Guest login runs here
 * through LoginPresenter and ends in onLoginSuccess.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 登录首页: 账号登录、手机登录、注册、游客登录
 */
public class IndexActivity extends BaseActivity implements LoginContract.View {

    private LoginContract.Presenter mPresenter;

    /**
     * @param canBack true 时返回键回到上一个SDK界面, false 时返回键取消登录
     */
    public static void startIndex(Activity activity, boolean canBack) {
        // The canBack flag is stored in the intent and later decides what backOrCancel does on
        // Back.
        startLoginScreen(activity, new Intent(activity, IndexActivity.class), canBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_index_layout"));
        mPresenter = new LoginPresenter(this, this);
        click("ln_index_account_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(IndexActivity.this, LoginActivity.MODE_ACCOUNT_LOGIN);
            }
        });
        click("ln_index_mobile_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(IndexActivity.this, LoginActivity.MODE_SMS_LOGIN);
            }
        });
        click("ln_index_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(IndexActivity.this, LoginActivity.MODE_ACCOUNT_REG);
            }
        });
        click("ln_index_guest_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest login takes no input from this screen.
                mPresenter.doGuestLogin();
            }
        });
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        // loginDone sets RESULT_OK, so a screen that opened this one for a result closes as well.
        loginDone(user);
    }

    @Override
    public void onBackPressed() {
        backOrCancel();
    }
}
