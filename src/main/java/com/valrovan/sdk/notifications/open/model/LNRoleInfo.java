/*
 * Holds the role id, server id and level set by the game. Gson serializes them as the content of a
 * user_info message; a level never set is sent as 0.
 */
package com.valrovan.sdk.notifications.open.model;

/**
 * 推送服务所需的角色信息（字段名即上报 JSON 的键）
 */
public class LNRoleInfo {

    private String roleId;
    private String serverId;
    private int roleLevel;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
