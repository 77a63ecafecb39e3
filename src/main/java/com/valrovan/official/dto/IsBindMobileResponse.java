/*
 * Response telling whether the account has a bound phone. Only is_bind has a getter.
 */
package com.valrovan.official.dto;

/**
 * 查询账号是否绑定手机
 */
public class IsBindMobileResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String is_bind;
        private String mobile;

        public String getIs_bind() {
            return is_bind;
        }

    }
}
