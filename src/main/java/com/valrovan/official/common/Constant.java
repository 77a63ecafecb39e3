/*
 * Holds the official SDK's server lookup and its user-facing message texts. Api.getHosts picks a
 * server list from HostList by ValroVanContext.host, falling back to the default list. Message
 * keeps every text in a public static field. The static initializer fills these fields through
 * init, which picks Chinese or English from the current language. Because the fields are plain
 * statics, init must be called again after ValroVanContext.language changes for the texts to
 * follow the new language.
 */
package com.valrovan.official.common;

import java.util.List;
import java.util.Locale;

/**
 * 官方 SDK 常量：服务器地址列表与提示文案。
 */
public class Constant {

    public static class Api {

        /** 按 ValroVanContext.host 选取服务器列表，未知环境用默认列表。 */
        public static List<HostList.Host> getHosts() {
            // A null host skips the lookup and an unknown host finds no list. Both cases end at
            // HostList.getDefault().
            List<HostList.Host> hosts = ValroVanContext.host == null ? null : HostList.HOSTS.get(ValroVanContext.host);
            return hosts != null ? hosts : HostList.getDefault();
        }
    }

    /**
     * 提示文案，按 ValroVanContext.language（为空时按系统语言）填充：中文或英文。
     */
    public static class Message {
        public static String BULLETIN;
        public static String LOGIN_DISABLE_TITLE;
        public static String LOGIN_DISABLE_MESSAGE;
        public static String PAY_DISABLE_TITLE;
        public static String PAY_DISABLE_MESSAGE;

        public static String INIT_NULL;
        public static String LOGIN_INIT_FAIL;
        public static String INIT_NOT_INIT;

        public static String HTTP_PARSE_ERROR;
        public static String HTTP_CANCEL;
        public static String HTTP_JSON_ERROR;
        public static String HTTP_UNKNOW_ERROR;
        /** 前缀，后接 HTTP 状态码 */
        public static String HTTP_STATUS_ERROR;
        public static String HTTP_CONNECT_ERROR;
        public static String HTTP_SERVER_ERROR;
        public static String HTTP_TIPS_TITLE;
        public static String HTTP_TIPS_MESSAGE;
        public static String HTTP_TIPS_RETRY;
        public static String HTTP_TIPS_CANCEL;

        public static String USER_ACCOUNT_FORMAT;
        public static String USER_ACCOUNT_OVERLONG;
        public static String USER_PSW_FORMAT;
        public static String USER_PSW_INVALID;
        public static String USER_CHECK_OK;
        public static String USER_AUTHCODE_INVALID;
        public static String USER_EMAIL_NULL;
        public static String USER_EMAIL_INVALID;

        static {
            // Runs on first use of Message, so the texts exist even if init is never called
            // explicitly. They reflect ValroVanContext.language as it is at that moment.
            init();
        }

        public static void init() {
            String lang = ValroVanContext.language;
            // A null, empty or whitespace-only language falls back to the device locale's language
            // code, such as "zh" or "en".
            if (lang == null || lang.trim().isEmpty()) {
                lang = Locale.getDefault().getLanguage();
            }
            // Any code starting with "zh", such as "zh", "zh-TW" or "zh_CN", gets Chinese. Every
            // other language gets English. Lowercasing with Locale.ROOT keeps "ZH" matching
            // whatever the device locale is.
            if (lang.toLowerCase(Locale.ROOT).startsWith("zh")) {
                BULLETIN = "公告";
                LOGIN_DISABLE_TITLE = "登录暂停";
                LOGIN_DISABLE_MESSAGE = "当前暂停登录，请稍后再试";
                PAY_DISABLE_TITLE = "充值暂停";
                PAY_DISABLE_MESSAGE = "当前暂停充值，请稍后再试";
                INIT_NULL = "SDK未初始化，缺少初始化参数";
                LOGIN_INIT_FAIL = "SDK初始化失败，无法登录";
                INIT_NOT_INIT = "SDK未初始化";
                HTTP_PARSE_ERROR = "数据解析失败";
                HTTP_CANCEL = "请求已取消";
                HTTP_JSON_ERROR = "数据格式错误";
                HTTP_UNKNOW_ERROR = "未知错误";
                HTTP_STATUS_ERROR = "服务器状态异常:";
                HTTP_CONNECT_ERROR = "网络连接失败，请检查网络";
                HTTP_SERVER_ERROR = "服务器响应异常";
                HTTP_TIPS_TITLE = "提示";
                HTTP_TIPS_MESSAGE = "网络连接失败，是否重试？";
                HTTP_TIPS_RETRY = "重试";
                HTTP_TIPS_CANCEL = "取消";
                USER_ACCOUNT_FORMAT = "账号须为6-20位字母或数字";
                USER_ACCOUNT_OVERLONG = "账号不能超过20位";
                USER_PSW_FORMAT = "密码须为6-32位";
                USER_PSW_INVALID = "密码不能包含中文";
                USER_CHECK_OK = "校验通过";
                USER_AUTHCODE_INVALID = "请输入6位验证码";
                USER_EMAIL_NULL = "请输入邮箱";
                USER_EMAIL_INVALID = "邮箱格式不正确";
            } else {
                BULLETIN = "Notice";
                LOGIN_DISABLE_TITLE = "Login suspended";
                LOGIN_DISABLE_MESSAGE = "Login is suspended for now, please try again later";
                PAY_DISABLE_TITLE = "Payment suspended";
                PAY_DISABLE_MESSAGE = "Payment is suspended for now, please try again later";
                INIT_NULL = "SDK is not initialized: init parameters are missing";
                LOGIN_INIT_FAIL = "SDK failed to initialize, cannot log in";
                INIT_NOT_INIT = "SDK is not initialized";
                HTTP_PARSE_ERROR = "Failed to parse data";
                HTTP_CANCEL = "Request cancelled";
                HTTP_JSON_ERROR = "Bad data format";
                HTTP_UNKNOW_ERROR = "Unknown error";
                HTTP_STATUS_ERROR = "Server status error:";
                HTTP_CONNECT_ERROR = "Network connection failed, please check your network";
                HTTP_SERVER_ERROR = "Server response error";
                HTTP_TIPS_TITLE = "Tips";
                HTTP_TIPS_MESSAGE = "Network connection failed. Retry?";
                HTTP_TIPS_RETRY = "Retry";
                HTTP_TIPS_CANCEL = "Cancel";
                USER_ACCOUNT_FORMAT = "Account must be 6-20 letters or digits";
                USER_ACCOUNT_OVERLONG = "Account must not exceed 20 characters";
                USER_PSW_FORMAT = "Password must be 6-32 characters";
                USER_PSW_INVALID = "Password must not contain Chinese characters";
                USER_CHECK_OK = "OK";
                USER_AUTHCODE_INVALID = "Please enter the 6-digit code";
                USER_EMAIL_NULL = "Please enter your email";
                USER_EMAIL_INVALID = "Invalid email address";
            }
        }
    }
}
