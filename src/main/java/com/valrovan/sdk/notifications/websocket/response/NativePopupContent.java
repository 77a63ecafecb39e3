/*
 * Plain data holder for a "native_popup" push: image URLs, message text, flags for which parts
 * close the popup, and action and result strings. It has getters only and no setters or
 * constructor arguments, so any field the source does not supply keeps its initial value.
 */
package com.valrovan.sdk.notifications.websocket.response;

/**
 * "native_popup" 推送内容，字段与 NativePopupDialog.Builder 一一对应
 */
public class NativePopupContent {

    private String backgroundImageUrl;
    private String contentImageUrl;
    private String message;
    private String actionImageUrl;
    /**
     * Starts as true, unlike the three close flags, which start as false. A payload that omits it
     * therefore yields a cancelable popup.
     */
    private boolean cancelable = true;
    private boolean closeByBackgroundImage;
    private boolean closeByContentImage;
    private boolean closeByMessage;
    private String action;
    private String result;

    public String getBackgroundImageUrl() { return backgroundImageUrl; }
    public String getContentImageUrl() { return contentImageUrl; }
    public String getMessage() { return message; }
    public String getActionImageUrl() { return actionImageUrl; }
    public boolean isCancelable() { return cancelable; }
    public boolean isCloseByBackgroundImage() { return closeByBackgroundImage; }
    public boolean isCloseByContentImage() { return closeByContentImage; }
    public boolean isCloseByMessage() { return closeByMessage; }
    public String getAction() { return action; }
    public String getResult() { return result; }
}
