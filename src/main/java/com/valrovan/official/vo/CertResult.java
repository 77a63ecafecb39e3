/*
 * Turns the two real-name status strings from the login response into ints and decides from them
 * whether the user must verify before going on.
 */
package com.valrovan.official.vo;

/**
 * 登录返回的实名状态：is_force_cert 是否强制实名，force_cert_status 非0为已实名
 */
public class CertResult {
    private int is_force_cert;
    private int force_cert_status;

    public static CertResult parseResult(String isForceCert, String forceCertStatus) {
        CertResult result = new CertResult();
        result.is_force_cert = toInt(isForceCert);
        result.force_cert_status = toInt(forceCertStatus);
        return result;
    }

    /**
     * Null, blank or non-numeric input becomes 0, since the catch also takes the exception from
     * trim on null; e.g. " 1 " gives 1 and "abc" gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getIs_force_cert() {
        return is_force_cert;
    }

    public int getForce_cert_status() {
        return force_cert_status;
    }

    /**
     * 强制实名且尚未实名
     */
    public boolean isNeedCert() {
        // e.g. is_force_cert 1 with status 0 needs verification, while status 2 or is_force_cert 0
        // does not.
        return is_force_cert != 0 && force_cert_status == 0;
    }
}
