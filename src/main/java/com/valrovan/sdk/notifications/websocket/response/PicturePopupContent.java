/*
 * Read-only data holder for a "picture_popup" push: the content image, the checkbox text and
 * whether the checkbox is hidden, a jump URL and whether jumping is allowed, a rule id and a close
 * type.
 */
package com.valrovan.sdk.notifications.websocket.response;

/**
 * "picture_popup" 推送内容，字段与 PicturePopupDialog.Builder 一一对应
 */
public class PicturePopupContent {

    private String contentImageUrl;
    private String checkBoxText;
    private String jumpUrl;
    /**
     * An int that stays 0 when absent. The popup report request in NetMsgHandler takes the rule id
     * as a String.
     */
    private int ruleId;
    private String closeType;
    private boolean hideCheckBox;
    private boolean canJump;

    public String getContentImageUrl() { return contentImageUrl; }
    public String getCheckBoxText() { return checkBoxText; }
    public String getJumpUrl() { return jumpUrl; }
    public int getRuleId() { return ruleId; }
    public String getCloseType() { return closeType; }
    public boolean isHideCheckBox() { return hideCheckBox; }
    public boolean isCanJump() { return canJump; }
}
