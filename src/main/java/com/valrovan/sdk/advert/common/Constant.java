/*
 * Holds the relative path of the ad binding query endpoint.
 */
package com.valrovan.sdk.advert.common;

public class Constant {

    /**
     * 广告绑定查询接口 path
     */
    public static final String AD_BIND_PATH = "/api/sdk/GetBindConfig.php";
}
