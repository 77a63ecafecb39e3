/*
 * Adds the official SDK's host, language, source language and cloud-game flag to the base app
 * info.
 */
package com.valrovan.official.vo;

/**
 * 官方SDK初始化参数
 */
public class AppInfo extends com.valrovan.sdk.vo.AppInfo {
    /**
     * Stays "cn" unless setHost is called.
     */
    private String host = "cn";
    private String language;
    private String source_language;
    /**
     * A string flag, "0" unless setClound_game is called.
     */
    private String clound_game = "0";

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
