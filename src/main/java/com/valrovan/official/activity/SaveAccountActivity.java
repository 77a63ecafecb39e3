/*
 * Shows the account and password produced by a guest or auto login so the player can note them
 * down, then completes the login. showSaveAccountNotice carries the credentials, union uid and
 * login token in the intent, and finishes the calling activity with RESULT_OK. confirm rebuilds a
 * UserBean from those extras and passes it to loginDone. The submit button and the back key both
 * end in confirm.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.vo.UserBean;

/**
 * 游客或未绑定账号登录后, 提示玩家记下账号和密码; 确认后完成登录
 */
public class SaveAccountActivity extends BaseActivity {

    private static final String EXTRA_ACCOUNT = "extra_account";
    private static final String EXTRA_PASSWORD = "extra_password";
    private static final String EXTRA_UID = "extra_uid";
    private static final String EXTRA_TOKEN = "extra_token";
    private static final String EXTRA_AUTO = "extra_auto";

    /**
     * @param isAutoLogin true 来自自动登录, false 来自游客登录
     */
    public static void showSaveAccountNotice(Activity activity, String account, String password, String unionUid,
                                             String loginToken, boolean isAutoLogin) {
        Intent intent = new Intent(activity, SaveAccountActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_UID, unionUid);
        intent.putExtra(EXTRA_TOKEN, loginToken);
        intent.putExtra(EXTRA_AUTO, isAutoLogin);
        activity.startActivity(intent);
        // 提示取代发起登录的界面
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_save_account_layout"));
        // The tip text follows EXTRA_AUTO: the auto-login wording when it is true, and the guest
        // wording when it is false or missing.
        Intent intent = getIntent();
        ((TextView) findViewById(id("ln_save_tip_txt"))).setText(string(
                intent.getBooleanExtra(EXTRA_AUTO, false) ? "ln_save_account_tip_auto" : "ln_save_account_tip_guest"));
        ((TextView) findViewById(id("ln_account_txt"))).setText(intent.getStringExtra(EXTRA_ACCOUNT));
        ((TextView) findViewById(id("ln_password_txt"))).setText(intent.getStringExtra(EXTRA_PASSWORD));
        click("ln_submit_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // Only account, password, union uid and login token are restored. Every other UserBean
        // field keeps its default when passed to loginDone.
        UserBean user = new UserBean();
        user.setAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        user.setPassword(getIntent().getStringExtra(EXTRA_PASSWORD));
        user.setUnion_uid(getIntent().getStringExtra(EXTRA_UID));
        user.setLogin_token(getIntent().getStringExtra(EXTRA_TOKEN));
        loginDone(user);
    }

    /**
     * 登录已成功, 返回键同样完成登录
     */
    @Override
    public void onBackPressed() {
        confirm();
    }
}
