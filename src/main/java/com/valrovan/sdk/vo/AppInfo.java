/*
 * Plain holder for the app id and secret the game passes in; both stay null until their setters
 * run.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏传入的应用信息（非融合打包时使用）
 */
public class AppInfo {

    private String appId;
    private String appSeceret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }
}
