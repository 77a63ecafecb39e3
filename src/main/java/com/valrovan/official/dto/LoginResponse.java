/*
 * Login response shared by account, SMS, token and guest login, with the account, token, uid and
 * several flags under data. Every field is kept as the string the server sent. Flags such as
 * is_bind, is_guest, is_reg and account_type are therefore text, not booleans or numbers.
 */
package com.valrovan.official.dto;

/**
 * 登录响应（账号、短信、令牌、游客登录共用）
 */
public class LoginResponse extends BaseResponse {
    /**
     * Gson leaves this null when the response has no data object, so it must be checked before
     * use.
     */
    public Data data;

    public static class Data {
        private String account;
        private String token;
        private String uid;
        private String passwd;// Base64
        private String is_bind;
        private String is_guest;
        private String account_type;
        private String is_reg;
        private String is_force_cert;
        private String force_cert_status;

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public String getPasswd() {
            return passwd;
        }

        public String getIs_bind() {
            return is_bind;
        }

        public String getIs_guest() {
            return is_guest;
        }

        public String getAccount_type() {
            return account_type;
        }

        public String getIs_reg() {
            return is_reg;
        }

        public String getIs_force_cert() {
            return is_force_cert;
        }

        public String getForce_cert_status() {
            return force_cert_status;
        }
    }
}
