/*
 * Response of a real-name verification request. Only the forced verification status string under
 * data is exposed.
 */
package com.valrovan.official.dto;

/**
 * 实名认证结果
 */
public class CertificationResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String force_cert_status;

        public String getForce_cert_status() {
            return force_cert_status;
        }
    }
}
