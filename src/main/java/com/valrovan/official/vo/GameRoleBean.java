/*
 * Holds one game role id, read and written through its getter and setter.
 */
package com.valrovan.official.vo;

/**
 * 游戏角色，下单时带上角色id
 */
public class GameRoleBean {
    private String roleid;

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}
