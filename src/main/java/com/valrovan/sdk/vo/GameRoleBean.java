/*
 * Mutable bean holding the role data a game reports, with one getter and setter per field and a
 * toString that prints all of them. Every field is a String, including numeric ones such as level,
 * balance, sword and vip, so nothing is parsed, range-checked or required here. A field that was
 * never set stays null, and toString shows it as "null". Accessor names copy the field names, such
 * as getuId and getServer_id.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏角色信息
 */
public class GameRoleBean {

    /**
     * The game's user id, held apart from roleid because one user can own several roles.
     */
    private String uId; // 游戏用户id
    private String roleid; // 角色id
    private String rolename; // 角色名
    private String level; // 角色等级
    private String server_id; // 区服id
    /**
     * Kept as text such as "1", "2" or "3"; no value is checked here, so an unknown type is stored
     * as given.
     */
    private String type; // 上报类型：1创建角色 2升级 3进入游戏
    private String balance; // 余额
    private String channel; // 渠道
    private String mount; // 坐骑
    private String partyname; // 帮派
    private String sex; // 性别
    private String sword; // 战力
    private String vip; // vip等级
    /**
     * Stored as given; this class fixes no time unit or format.
     */
    private String roleCreateTime; // 角色创建时间
    /**
     * Passed through as is and never read by this class.
     */
    private String ext; // 透传

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation, so null fields appear as the word null and the
        // secret-free role data, including balance and ext, is printed in full.
        return "GameRoleBean{" + "uId=" + uId + ", " +
                "roleid=" + roleid + ", " +
                "rolename=" + rolename + ", " +
                "level=" + level + ", " +
                "server_id=" + server_id + ", " +
                "type=" + type + ", " +
                "balance=" + balance + ", " +
                "channel=" + channel + ", " +
                "mount=" + mount + ", " +
                "partyname=" + partyname + ", " +
                "sex=" + sex + ", " +
                "sword=" + sword + ", " +
                "vip=" + vip + ", " +
                "roleCreateTime=" + roleCreateTime + ", " +
                "ext=" + ext + "}";
    }
}
