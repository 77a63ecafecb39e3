/*
 * Holds one logged-in user: account, union uid and login token, the password or SMS code used to
 * log in, the login type, the binding and guest flags, last_time and account_type. NetMsgHandler
 * reads the login token and union uid from the current user in ValroVanContext when it builds
 * requests. Every field has a plain getter and setter except guest, which can only be set here.
 */
package com.valrovan.official.vo;

/**
 * 登录用户；type: 11 账号 12 游客 13 短信
 */
public class UserBean {
    private String account;
    private String union_uid;
    private String login_token;
    private String password;
    private String sms_code;
    /**
     * Login type code, kept apart from account_type; nothing here keeps the two in step.
     */
    private int type;
    private boolean bind;
    private boolean guest;
    /**
     * This class fixes no unit for the value.
     */
    private long last_time;
    private int account_type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUnion_uid() {
        return union_uid;
    }

    public void setUnion_uid(String union_uid) {
        this.union_uid = union_uid;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }
}
