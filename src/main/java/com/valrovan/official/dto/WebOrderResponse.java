/*
 * Response of a web payment order. Under data are the payment page URL and a script to inject into
 * that page.
 */
package com.valrovan.official.dto;

/**
 * 网页支付下单响应：支付页地址与注入脚本
 */
public class WebOrderResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String order_id;
        private String url;
        private String hackjs;

        public String getUrl() {
            return url;
        }

        public String getHackjs() {
            return hackjs;
        }
    }
}
