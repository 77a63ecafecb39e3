/*
 * One screen serves four modes: account login, SMS login, account registration and mobile
 * registration. The mode is chosen from the intent and switched in place by two buttons. showMode
 * reconfigures the shared layout for the current mode, submit validates input and sends it to one
 * of three presenters, and the presenters answer through the contract callbacks at the bottom. A
 * registration success is followed at once by a password login with the new credentials, and every
 * login success ends in BaseActivity.loginDone.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovan.official.adapter.DropdownAdapter;
import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.contract.impl.AccountRegPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.contract.impl.MobileRegistPresenter;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.UserBean;

/**
 * 账号登录(带已保存账号下拉)、短信登录、账号注册、手机注册, 共用一个布局按模式显示
 */
public class LoginActivity extends BaseActivity implements LoginContract.View, AccountRegContract.View, MobileRegistContract.View {

    /**
     * Mode values double as indexes into TITLES and SWITCHES, so they must stay 0 to 3 in this
     * order.
     */
    static final int MODE_ACCOUNT_LOGIN = 0;
    static final int MODE_SMS_LOGIN = 1;
    static final int MODE_ACCOUNT_REG = 2;
    static final int MODE_MOBILE_REG = 3;
    private static final String EXTRA_MODE = "extra_mode";
    private static final String[] TITLES = {"ln_account_login", "ln_mobile_login", "ln_account_reg", "ln_mobile_reg"};
    /**
     * 每种模式下两个切换键通往的模式
     */
    private static final int[][] SWITCHES = {{MODE_SMS_LOGIN, MODE_ACCOUNT_REG}, {MODE_ACCOUNT_LOGIN, MODE_MOBILE_REG},
            {MODE_MOBILE_REG, MODE_ACCOUNT_LOGIN}, {MODE_ACCOUNT_REG, MODE_SMS_LOGIN}};

    private int mMode;
    private LoginContract.Presenter mLoginPresenter;
    private AccountRegContract.Presenter mRegPresenter;
    private MobileRegistContract.Presenter mMobilePresenter;
    private EditText mAccountEdt;
    private EditText mPasswordEdt;
    private EditText mCodeEdt;
    private Button mSendBtn;
    private CheckBox mProtocolCb;
    private ListView mAccountList;

    /**
     * 账号登录
     */
    public static void startLogin(Activity activity, boolean canBack) {
        startLoginScreen(activity, new Intent(activity, LoginActivity.class), canBack);
    }

    /**
     * Screens opened with a mode are always returnable, so Back brings the player to the opening
     * screen instead of cancelling the login.
     */
    static void start(Activity from, int mode) {
        startLoginScreen(from, new Intent(from, LoginActivity.class).putExtra(EXTRA_MODE, mode), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_login_layout"));
        mLoginPresenter = new LoginPresenter(this, this);
        mRegPresenter = new AccountRegPresenter(this, this);
        mMobilePresenter = MobileRegistPresenter.getInstance(this, this);
        mMobilePresenter.refreshRegView(this);
        mAccountEdt = findViewById(id("ln_account_edt"));
        mPasswordEdt = findViewById(id("ln_password_edt"));
        mCodeEdt = findViewById(id("ln_code_edt"));
        mProtocolCb = findViewById(id("ln_protocol_cb"));
        mAccountList = findViewById(id("ln_account_list"));
        // click returns the view it found, which is kept as the send button so the countdown
        // callbacks can disable and relabel it.
        mSendBtn = (Button) click("ln_send_sms_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = text(mAccountEdt);
                // The phone number is taken from the shared account field.
                if (phone.isEmpty()) {
                    showError(string("ln_phone_empty"));
                } else if (mMode == MODE_SMS_LOGIN) {
                    mMobilePresenter.sendSmsCodeForLogin(phone);
                } else {
                    mMobilePresenter.sendSmsCode(phone);
                }
            }
        });
        click("ln_submit_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        click("ln_switch_a_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SWITCHES row mMode holds the targets of switch a and switch b; for example in
                // account login (0) switch a goes to SMS login (1) and switch b to account
                // registration (2), and each button carries its target's title.
                showMode(SWITCHES[mMode][0]);
            }
        });
        click("ln_switch_b_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode(SWITCHES[mMode][1]);
            }
        });
        click("ln_protocol_txt", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocol(LoginActivity.this);
            }
        });
        click("ln_dropdown_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAccountList();
            }
        });
        // showMode must run before the last-user check, because it sets mMode.
        showMode(getIntent().getIntExtra(EXTRA_MODE, MODE_ACCOUNT_LOGIN));
        UserBean last = mLoginPresenter.getLastUser();
        // The last saved account fills the fields only when the screen opens in account login.
        if (mMode == MODE_ACCOUNT_LOGIN && last != null) {
            fill(last);
        }
    }

    private void showMode(int mode) {
        mMode = mode;
        // Two flags drive the layout: sms for the two phone-number modes, reg for the two
        // registration modes. Mobile registration (3) has both, so it shows the code row, the
        // protocol row and the password field, while SMS login (1) has only sms and hides the
        // password.
        boolean sms = mode == MODE_SMS_LOGIN || mode == MODE_MOBILE_REG;
        boolean reg = mode == MODE_ACCOUNT_REG || mode == MODE_MOBILE_REG;
        ((TextView) findViewById(id("ln_title_txt"))).setText(string(TITLES[mode]));
        mAccountEdt.setHint(string(sms ? "ln_hint_phone" : "ln_hint_account"));
        mAccountEdt.setInputType(sms ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        findViewById(id("ln_dropdown_btn")).setVisibility(mode == MODE_ACCOUNT_LOGIN ? View.VISIBLE : View.GONE);
        findViewById(id("ln_code_row")).setVisibility(sms ? View.VISIBLE : View.GONE);
        findViewById(id("ln_protocol_row")).setVisibility(reg ? View.VISIBLE : View.GONE);
        mPasswordEdt.setVisibility(mode == MODE_SMS_LOGIN ? View.GONE : View.VISIBLE);
        // Every mode change closes the account dropdown and hides any earlier message.
        mAccountList.setVisibility(View.GONE);
        findViewById(id("ln_msg_txt")).setVisibility(View.GONE);
        ((Button) findViewById(id("ln_submit_btn"))).setText(string(reg ? "ln_register" : "ln_login"));
        ((Button) findViewById(id("ln_switch_a_btn"))).setText(string(TITLES[SWITCHES[mode][0]]));
        ((Button) findViewById(id("ln_switch_b_btn"))).setText(string(TITLES[SWITCHES[mode][1]]));
        // Entering a phone mode asks the presenter for the SMS state of the matching code type.
        if (sms) {
            mMobilePresenter.checkSmsState(mode == MODE_SMS_LOGIN ? MobileRegistPresenter.SMS_CODE_TYPE_LOGIN
                    : MobileRegistPresenter.SMS_CODE_TYPE_REG);
        }
    }

    private void submit() {
        String account = text(mAccountEdt);
        String pwd = text(mPasswordEdt);
        String code = text(mCodeEdt);
        if (mMode == MODE_ACCOUNT_LOGIN) {
            if (account.isEmpty()) {
                showError(string("ln_account_empty"));
            } else if (pwd.isEmpty()) {
                showError(string("ln_password_empty"));
            } else {
                mLoginPresenter.doLogin(user(account, pwd));
            }
        } else if (mMode == MODE_SMS_LOGIN) {
            if (account.isEmpty()) {
                showError(string("ln_phone_empty"));
            } else if (code.isEmpty()) {
                showError(string("ln_code_empty"));
            } else {
                // SMS login sends a user with no password and the code attached.
                UserBean user = user(account, null);
                user.setSms_code(code);
                mLoginPresenter.doSmsLogin(user);
            }
        } else if (mMode == MODE_ACCOUNT_REG) {
            // checkAccountAndPwd returns pairs of a pass flag and a message; the first failing
            // pair's message is shown and registration stops.
            for (Pair<Boolean, String> check : UserManager.getInstance(this).checkAccountAndPwd(account, pwd)) {
                if (!check.first) {
                    showError(check.second);
                    return;
                }
            }
            mRegPresenter.regAccount(account, pwd);
        } else {
            // Mobile registration hands its input to the presenter without checking it here.
            mMobilePresenter.regAccount(account, code, pwd);
        }
    }

    private void toggleAccountList() {
        if (mAccountList.getVisibility() == View.VISIBLE) {
            mAccountList.setVisibility(View.GONE);
            ((DropdownAdapter) mAccountList.getAdapter()).dismiss();
            return;
        }
        // A new adapter is built from the login record each time the list opens, so removals made
        // during an earlier opening are reflected.
        mAccountList.setAdapter(new DropdownAdapter(mLoginPresenter.getLoginRecord(), this, new DropdownAdapter.SelectListener() {
            @Override
            public void select(UserBean userBean) {
                fill(userBean);
                mAccountList.setVisibility(View.GONE);
            }

            @Override
            public void removeAccount(UserBean userBean) {
                mLoginPresenter.removeLoginRecord(userBean.getAccount());
            }

            @Override
            public void addAccount() {
                // Choosing to add an account clears both fields so a different account can be
                // typed.
                mAccountEdt.setText("");
                mPasswordEdt.setText("");
                mAccountList.setVisibility(View.GONE);
            }

            @Override
            public void finish() {
                mAccountList.setVisibility(View.GONE);
            }
        }));
        mAccountList.setVisibility(View.VISIBLE);
    }

    private void fill(UserBean user) {
        mAccountEdt.setText(user.getAccount());
        // Filling also copies the saved password, so a chosen record can log in straight away.
        mPasswordEdt.setText(user.getPassword());
    }

    private static UserBean user(String account, String pwd) {
        UserBean user = new UserBean();
        user.setAccount(account);
        user.setPassword(pwd);
        return user;
    }

    private static String text(EditText edt) {
        // Input is trimmed, so a field holding only spaces counts as empty.
        return edt.getText().toString().trim();
    }

    @Override
    public boolean isAgreeProto() {
        // View callback that reads the protocol checkbox, whose row is visible only in the two
        // registration modes.
        return mProtocolCb.isChecked();
    }

    @Override
    public void regAccountSucc(String uname, String upsw) {
        // A new account is logged in right away with the name and password it was registered with.
        mLoginPresenter.doLogin(user(uname, upsw));
    }

    @Override
    public void regMobileSucc(String phone, String upsw) {
        mLoginPresenter.doLogin(user(phone, upsw));
    }

    @Override
    public void refeshSmsCountDown(int seconds) {
        mSendBtn.setEnabled(false);
        // The button stays disabled while the remaining seconds are formatted into
        // ln_sms_countdown, for example with seconds = 59.
        mSendBtn.setText(getString(res(this, "ln_sms_countdown", "string"), seconds));
    }

    @Override
    public void smsCountDownFinish() {
        mSendBtn.setEnabled(true);
        mSendBtn.setText(string("ln_send_sms"));
    }

    @Override
    public void sendSmsSucc(String phone, boolean isCounting) {
        // The confirmation, formatted with the phone number, appears in the message line that
        // showError uses.
        showError(getString(res(this, "ln_sms_sent", "string"), phone));
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        loginDone(user);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open account list, and only then leaves or cancels the login.
        if (mAccountList.getVisibility() == View.VISIBLE) {
            toggleAccountList();
        } else {
            backOrCancel();
        }
    }
}
