/*
 * Read-only data holder for a "webview_popup" push: the page URL, action and data strings, and two
 * pairs of sizes.
 */
package com.valrovan.sdk.notifications.websocket.response;

/**
 * "webview_popup" 推送内容，字段与 WebViewPopupDialog.Builder 一一对应
 */
public class WebViewPopupContent {

    private String url;
    private String action;
    private String data;
    /**
     * All four size fields start at -1 rather than 0, so a size the payload left out can be told
     * apart from an explicit 0.
     */
    private int wvWidth = -1;
    private int wvHeight = -1;
    private int fullWidth = -1;
    private int fullHeight = -1;

    public String getUrl() { return url; }
    public String getAction() { return action; }
    public String getData() { return data; }
    public int getWvWidth() { return wvWidth; }
    public int getWvHeight() { return wvHeight; }
    public int getFullWidth() { return fullWidth; }
    public int getFullHeight() { return fullHeight; }
}
