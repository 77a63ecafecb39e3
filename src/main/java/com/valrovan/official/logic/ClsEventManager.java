/*
 * Turns SDK login, registration and exception events into string maps and hands them to LNClsSDK
 * for reporting; all members are static and keep no state. Each flow has a start method posted
 * through reportInfoWithoutRequestId under a START_ name. A success method posts status success
 * through reportInfo, and a failure method posts status failure with code, msg and one
 * flow-specific field through reportWarn. Login tokens are sent only as SHA-256 hex digests, while
 * account and mobile values are sent as given.
 */
package com.valrovan.official.logic;

import com.valrovan.official.exception.ValroVanException;
import com.valrovan.sdk.common.cls.LNClsSDK;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK CLS 数据上报统一入口
 *
 */
public class ClsEventManager {

    /**
     * Keys and fixed values written into report maps; renaming one changes that field name in
     * every report that uses it.
     */
    private static final String STR_STATUS = "status";
    private static final String STR_STATUS_SUCCESS = "success";
    private static final String STR_STATUS_FAILURE = "failure";
    private static final String STR_CODE = "code";
    private static final String STR_MSG = "msg";
    private static final String STR_LOGIN_TOKEN = "login_token";
    private static final String STR_ACCOUNT = "account";
    private static final String STR_MOBILE = "mobile";
    private static final String STR_STACK_TRACE = "stack_trace";
    private static final String STR_FROM = "from";
    private static final String STR_FROM_LENIUSDK = "leniusdk";

    /**
     * START_ names mark the beginning of a flow, and the plain names carry its success or failure
     * outcome.
     */
    public static final String START_AUTO_LOGIN = "start_auto_login";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String START_ACCOUNT_LOGIN = "start_account_login";
    public static final String ACCOUNT_LOGIN = "account_login";
    public static final String START_GUEST_LOGIN = "start_guest_login";
    public static final String GUEST_LOGIN = "guest_login";
    public static final String START_MOBILE_LOGIN = "start_mobile_login";
    public static final String MOBILE_LOGIN = "mobile_login";
    public static final String START_ACCOUNT_REG = "start_account_reg";
    public static final String ACCOUNT_REG = "account_reg";
    public static final String START_MOBILE_REG = "start_mobile_reg";
    public static final String MOBILE_REG = "mobile_reg";

    /**
     * Event name used for every report built by catchException.
     */
    public static final String CATCH_EXCEPTION = "catch_exception";

    /**
     * Posts a map that holds only status=success as an info-level report.
     */
    private static void success(String event_name) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_STATUS, STR_STATUS_SUCCESS);
        LNClsSDK.reportInfo(event_name, data);
    }

    /**
     * Adds status=failure, the code as a decimal string and msg to the caller's map, then reports
     * at warn level; a null map is replaced by a new one, and a non-null map is changed in place.
     */
    private static void failure(
            String event_name,
            int code,
            String msg,
            Map<String, String> data) {
        if (data == null) {
            data = new HashMap<String, String>();
        }
        data.put(STR_STATUS, STR_STATUS_FAILURE);
        data.put(STR_CODE, "" + code);
        data.put(STR_MSG, msg);
        LNClsSDK.reportWarn(event_name, data);
    }

    /**
     * Hashes the token's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters; null
     * input gives null, and any exception gives an empty string.
     */
    private static String tokenDigest(String token) {
        if (token == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(token.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two digits and maps negatives to their unsigned value,
                // e.g. byte -1 becomes ff and byte 10 becomes 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void startAutoLogin(String loginToken) {
        Map<String, String> data = new HashMap<String, String>();
        // Only the digest of the token is reported, not the raw token.
        data.put(STR_LOGIN_TOKEN, tokenDigest(loginToken));
        LNClsSDK.reportInfoWithoutRequestId(START_AUTO_LOGIN, data);
    }

    public static void autoLoginSuccess() {
        success(AUTO_LOGIN);
    }

    public static void autoLoginFailure(
            int code,
            String msg,
            String loginToken) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_LOGIN_TOKEN, tokenDigest(loginToken));
        failure(AUTO_LOGIN, code, msg, data);
    }

    public static void startAccountLogin() {
        Map<String, String> data = new HashMap<String, String>();
        // The account, guest and mobile login start events carry an empty payload.
        LNClsSDK.reportInfoWithoutRequestId(START_ACCOUNT_LOGIN, data);
    }

    public static void accountLoginSuccess() {
        success(ACCOUNT_LOGIN);
    }

    public static void accountLoginFailure(
            int code,
            String msg,
            String account) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_ACCOUNT, account);
        failure(ACCOUNT_LOGIN, code, msg, data);
    }

    public static void startGuestLogin() {
        Map<String, String> data = new HashMap<String, String>();
        LNClsSDK.reportInfoWithoutRequestId(START_GUEST_LOGIN, data);
    }

    public static void guestLoginSuccess() {
        success(GUEST_LOGIN);
    }

    public static void guestLoginFailure(
            int code,
            String msg,
            String account) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_ACCOUNT, account);
        failure(GUEST_LOGIN, code, msg, data);
    }

    public static void startMobileLogin() {
        Map<String, String> data = new HashMap<String, String>();
        LNClsSDK.reportInfoWithoutRequestId(START_MOBILE_LOGIN, data);
    }

    public static void mobileLoginSuccess() {
        success(MOBILE_LOGIN);
    }

    public static void mobileLoginFailure(
            int code,
            String msg,
            String mobile) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_MOBILE, mobile);
        failure(MOBILE_LOGIN, code, msg, data);
    }

    public static void startAccountReg(String account) {
        Map<String, String> data = new HashMap<String, String>();
        // Unlike the login start events, the registration start events include the account or
        // mobile number as given.
        data.put(STR_ACCOUNT, account);
        LNClsSDK.reportInfoWithoutRequestId(START_ACCOUNT_REG, data);
    }

    public static void accountRegSuccess() {
        success(ACCOUNT_REG);
    }

    public static void accountRegFailure(
            int code,
            String msg,
            String account) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_ACCOUNT, account);
        failure(ACCOUNT_REG, code, msg, data);
    }

    public static void startMobileReg(String mobile) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_MOBILE, mobile);
        LNClsSDK.reportInfoWithoutRequestId(START_MOBILE_REG, data);
    }

    public static void mobileRegSuccess() {
        success(MOBILE_REG);
    }

    public static void mobileRegFailure(
            int code,
            String msg,
            String mobile) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_MOBILE, mobile);
        failure(MOBILE_REG, code, msg, data);
    }

    /**
     * Builds an exception report from the code, the message (empty when null), the stack trace
     * text with -i appended when inner is true, and from=leniusdk, then sends it at warn level.
     * The exception classes shown always pass inner as true.
     */
    public static void catchException(ValroVanException e, final boolean inner) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(STR_CODE, "" + e.getErrorCode());
        data.put(STR_MSG, e.getMessage() != null ? e.getMessage() : "");
        data.put(STR_STACK_TRACE,
                e.getStackTraceMsg() + (inner ? "-i" : ""));
        data.put(STR_FROM, STR_FROM_LENIUSDK);
        LNClsSDK.reportWarn(CATCH_EXCEPTION, data);
    }

}
