/*
 * Holds the fusion SDK's server list lookup and its localized message strings. Api picks a host
 * list by FusionSdkContext.host and falls back to a default list. Message fills its public static
 * strings with Chinese or English text when the class loads, and init can be called again to
 * switch them. The strings are plain mutable statics, so readers see whatever the last init wrote.
 */
package com.valrovan.sdk.common;

import java.util.List;
import java.util.Locale;

/**
 * 融合 SDK 常量：服务器地址列表与提示文案。
 */
public class Constant {

    public static class Api {

        /** 按 ln_host（FusionSdkContext.host）选取 SDK 服务器列表，未知环境用默认列表。 */
        public static List<HostList.Host> getHosts() {
            // A null host and a host with no entry in HOSTS both end in the default list.
            List<HostList.Host> hosts = FusionSdkContext.host == null ? null : HostList.HOSTS.get(FusionSdkContext.host);
            return hosts != null ? hosts : HostList.getDefault();
        }

        public static List<AdvHostList.Host> getAdvHosts() {
            // Ad hosts ignore the host setting and always use the default list.
            return AdvHostList.getDefault();
        }
    }

    /**
     * 提示文案，按 ln_lang（为空时按系统语言）填充：中文或英文。
     */
    public static class Message {
        /**
         * Both branches of init assign every string below, so after class loading none is null
         * unless outside code writes one.
         */
        public static String GLOBAL_NOTICE;
        public static String NOT_INIT;
        public static String NO_PAYMENT;
        public static String PAY_REQUEST_FAIL;

        public static String HTTP_ERROR;
        public static String HTTP_CONNECT_ERROR;
        public static String HTTP_SERVER_ERROR;
        /** 前缀，后接 HTTP 状态码 */
        public static String HTTP_STATUS_ERROR;
        public static String HTTP_JSON_ERROR;
        public static String HTTP_UNKNOW_ERROR;
        public static String HTTP_CANCEL;
        public static String HTTP_TIPS_TITLE;
        public static String HTTP_TIPS_MESSAGE;
        public static String HTTP_TIPS_RETRY;
        public static String HTTP_TIPS_CANCEL;

        /**
         * Each INIT_NO_ text names the missing setting, and its matching _TIPS text adds that init
         * failed.
         */
        public static String INIT_NO_APPSECRET;
        public static String INIT_NO_APPID;
        public static String INIT_NO_AD;
        public static String INIT_NO_ADVERSION;
        public static String INIT_NO_APPSECRET_TIPS;
        public static String INIT_NO_APPID_TIPS;
        public static String INIT_NO_AD_TIPS;
        public static String INIT_NO_ADVERSION_TIPS;

        static {
            // Runs when the class loads, so the first access gets strings for the language known
            // at that moment; if FusionSdkContext.language is set later, call init again.
            init();
        }

        public static void init() {
            String lang = FusionSdkContext.language;
            // A null or blank ln_lang falls back to the device locale's language code.
            if (lang == null || lang.trim().isEmpty()) {
                lang = Locale.getDefault().getLanguage();
            }
            // Any code starting with zh picks Chinese, e.g. "zh", "zh-TW" or "ZH_cn"; all others,
            // such as "en" or "ja", get English.
            if (lang.toLowerCase(Locale.ROOT).startsWith("zh")) {
                GLOBAL_NOTICE = "公告";
                NOT_INIT = "SDK未初始化或初始化失败";
                NO_PAYMENT = "当前渠道暂不支持支付";
                PAY_REQUEST_FAIL = "下单失败，请稍后重试";
                HTTP_ERROR = "请求参数错误";
                HTTP_CONNECT_ERROR = "网络连接失败，请检查网络";
                HTTP_SERVER_ERROR = "服务器响应异常";
                HTTP_STATUS_ERROR = "服务器状态异常:";
                HTTP_JSON_ERROR = "数据解析失败";
                HTTP_UNKNOW_ERROR = "未知错误";
                HTTP_CANCEL = "请求已取消";
                HTTP_TIPS_TITLE = "提示";
                HTTP_TIPS_MESSAGE = "网络连接失败，是否重试？";
                HTTP_TIPS_RETRY = "重试";
                HTTP_TIPS_CANCEL = "取消";
                INIT_NO_APPSECRET = "缺少参数ln_fusion_appkey";
                INIT_NO_APPID = "缺少参数ln_fusion_appid";
                INIT_NO_AD = "缺少参数ln_fusion_ver";
                INIT_NO_ADVERSION = "缺少参数ln_fusion_ad_ver";
                INIT_NO_APPSECRET_TIPS = "初始化失败：未配置ln_fusion_appkey";
                INIT_NO_APPID_TIPS = "初始化失败：未配置ln_fusion_appid";
                INIT_NO_AD_TIPS = "初始化失败：未配置ln_fusion_ver";
                INIT_NO_ADVERSION_TIPS = "初始化失败：未配置ln_fusion_ad_ver";
            } else {
                GLOBAL_NOTICE = "Notice";
                NOT_INIT = "SDK is not initialized or failed to initialize";
                NO_PAYMENT = "Payment is not supported on this channel";
                PAY_REQUEST_FAIL = "Failed to create the order, please try again later";
                HTTP_ERROR = "Invalid request parameters";
                HTTP_CONNECT_ERROR = "Network connection failed, please check your network";
                HTTP_SERVER_ERROR = "Server response error";
                HTTP_STATUS_ERROR = "Server status error:";
                HTTP_JSON_ERROR = "Failed to parse data";
                HTTP_UNKNOW_ERROR = "Unknown error";
                HTTP_CANCEL = "Request cancelled";
                HTTP_TIPS_TITLE = "Tips";
                HTTP_TIPS_MESSAGE = "Network connection failed. Retry?";
                HTTP_TIPS_RETRY = "Retry";
                HTTP_TIPS_CANCEL = "Cancel";
                INIT_NO_APPSECRET = "Missing parameter ln_fusion_appkey";
                INIT_NO_APPID = "Missing parameter ln_fusion_appid";
                INIT_NO_AD = "Missing parameter ln_fusion_ver";
                INIT_NO_ADVERSION = "Missing parameter ln_fusion_ad_ver";
                INIT_NO_APPSECRET_TIPS = "Init failed: ln_fusion_appkey is not configured";
                INIT_NO_APPID_TIPS = "Init failed: ln_fusion_appid is not configured";
                INIT_NO_AD_TIPS = "Init failed: ln_fusion_ver is not configured";
                INIT_NO_ADVERSION_TIPS = "Init failed: ln_fusion_ad_ver is not configured";
            }
        }
    }
}
