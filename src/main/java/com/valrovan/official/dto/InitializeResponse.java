package com.valrovan.official.dto;

/**
 * 官方SDK初始化响应，data 即 ValroVanContext.initResultBean
 */
public class InitializeResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public boolean is_login;//登录开关
        public boolean is_pay;//支付开关
        public boolean is_autologin;//自动登录开关
        public boolean is_barrage;//协议弹窗开关
        public boolean isShowGuestBind;//游客登录后提示保存账号
        public boolean isShowAccountBind;//账号登录后提示保存账号
        public boolean isAntiAddiction;//防沉迷
        public String login_notice;//登录公告
        public String pay_notice;//支付公告
        public int login_sec;//自动登录等待秒数，0 为静默自动登录
        public String protocal_url;//协议地址
        public String protocal_version;//协议版本
    }
}
