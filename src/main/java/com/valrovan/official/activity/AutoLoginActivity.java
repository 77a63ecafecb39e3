/*
 * Shows the saved account and logs it in automatically after a delay unless the player cancels.
 * onCreate asks the presenter for the saved user, which arrives through onGetAutoLoginUser. With a
 * user, mLoginTask is posted for login_sec seconds later; without one, the screen hands over to
 * LoginActivity. Cancel, Back and presenter errors all go through toLogin, which withdraws the
 * pending task before leaving.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.contract.impl.AutoLoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 自动登录: 显示账号, 等 login_sec 秒后用令牌登录; 期间可取消去切换账号
 */
public class AutoLoginActivity extends BaseActivity implements AutoLoginContract.View {

    private AutoLoginContract.Presenter mPresenter;
    private UserBean mUser;
    /**
     * Main-looper handler, so the delayed login runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLoginTask = new Runnable() {
        @Override
        public void run() {
            mPresenter.doAutoLogin();
        }
    };

    public static void startAutoLogin(Activity activity) {
        startLoginScreen(activity, new Intent(activity, AutoLoginActivity.class), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_auto_login_layout"));
        mPresenter = new AutoLoginPresenter(this, this);
        click("ln_cancel_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        mPresenter.tryGetAutoLoginUser();
        // mUser is checked right after the presenter call, so only a user delivered during that
        // call starts the countdown.
        if (mUser == null) {
            toLogin();
        } else {
            // The delay comes in seconds from the init result; for example login_sec 3 posts the
            // task 3000 ms ahead, and 0 runs it as soon as the main loop gets to it.
            mHandler.postDelayed(mLoginTask, ValroVanContext.initResultBean.login_sec * 1000L);
        }
    }

    private void toLogin() {
        // Removing the pending task first keeps an auto login from firing after the player has
        // chosen to switch accounts.
        mHandler.removeCallbacks(mLoginTask);
        LoginActivity.startLogin(this, false);
        finish();
    }

    @Override
    public void onGetAutoLoginUser(UserBean user) {
        mUser = user;
        ((TextView) findViewById(id("ln_account_txt"))).setText(user.getAccount());
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        toLogin();
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        // 已取消的自动登录不再回调
        if (!isFinishing()) {
            loginDone(user);
        }
    }

    @Override
    public void onBackPressed() {
        toLogin();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mLoginTask);
        super.onDestroy();
    }
}
