/*
 * Response carrying the customer-service page URL under data, which FloatManager opens.
 */
package com.valrovan.official.dto;

/**
 * 客服链接
 */
public class GetKfLinkResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
