/*
 * Quick-login screen that shows the last used account and offers three choices: log in with it,
 * pick another saved account from a dropdown, or switch to a different login method.
 * QuickLoginPresenter does the work and calls back through the View methods here. getAccountList
 * leads to showAccountList, and quickLogin leads to onLoginSuccess, which hands the user to
 * loginDone. The account ListView doubles as the dropdown, so its visibility decides what both the
 * dropdown button and the back key do.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovan.official.adapter.DropdownAdapter;
import com.valrovan.official.contract.QuickLoginContract;
import com.valrovan.official.contract.impl.QuickLoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 注销后的快速登录: 上次的账号一键登录, 下拉切换已保存账号
 */
public class QuickLoginActivity extends BaseActivity implements QuickLoginContract.View {

    private QuickLoginContract.Presenter mPresenter;
    private ListView mAccountList;

    public static void startLogin(Activity activity) {
        startLoginScreen(activity, new Intent(activity, QuickLoginActivity.class), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_quick_login_layout"));
        mPresenter = new QuickLoginPresenter(this, this);
        mAccountList = findViewById(id("ln_account_list"));
        click("ln_dropdown_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dropdown button toggles the list. When the list is showing, the adapter's
                // dismiss tells its listener the list closed without a choice. Otherwise the
                // presenter is asked to build and show the list.
                if (mAccountList.getVisibility() == View.VISIBLE) {
                    ((DropdownAdapter) mAccountList.getAdapter()).dismiss();
                } else {
                    mPresenter.getAccountList();
                }
            }
        });
        click("ln_submit_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.quickLogin();
            }
        });
        click("ln_switch_a_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toOtherLogin();
            }
        });
        showLastAccount(mPresenter.getLastAccount());
    }

    @Override
    public void showLastAccount(UserBean user) {
        mAccountList.setVisibility(View.GONE);
        // With no saved last account there is nothing to quick-login, so the screen moves to
        // IndexActivity instead of showing an empty name.
        if (user == null) {
            toOtherLogin();
            return;
        }
        ((TextView) findViewById(id("ln_account_txt"))).setText(user.getAccount());
    }

    @Override
    public void toOtherLogin() {
        // The isFinishing check stops a second call from starting IndexActivity twice, for example
        // the switch button tapped after showLastAccount(null) has already switched.
        if (!isFinishing()) {
            IndexActivity.startIndex(this, false);
            finish();
        }
    }

    @Override
    public void showAccountList(DropdownAdapter adapter) {
        mAccountList.setAdapter(adapter);
        mAccountList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        loginDone(user);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dropdown. Only when the list is hidden does it fall through to
        // backOrCancel.
        if (mAccountList.getVisibility() == View.VISIBLE) {
            ((DropdownAdapter) mAccountList.getAdapter()).dismiss();
        } else {
            backOrCancel();
        }
    }
}
