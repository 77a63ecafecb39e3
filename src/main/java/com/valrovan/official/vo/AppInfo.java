package com.valrovan.official.vo;

/**
 * 官方SDK初始化参数
 */
public class AppInfo {
    private String appId;
    private String appSeceret;
    private String host = "cn";
    private String language;
    private String source_language;
    private String clound_game = "0";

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

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSource_language() {
        return source_language;
    }

    public String getClound_game() {
        return clound_game;
    }

    public void setClound_game(String clound_game) {
        this.clound_game = clound_game;
    }
}
