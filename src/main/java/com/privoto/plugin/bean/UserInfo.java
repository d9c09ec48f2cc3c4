/*
 * One record type for the current login, a child account and a saved account. Every field is a
 * String, including counts, flags and statuses, and nothing here converts or validates them.
 */
package com.privoto.plugin.bean;

/**
 * A logged-in user, a child account or a locally saved account. Every field is a String.
 */
public class UserInfo {

    private String uid;// 用户id

    private String username;// 用户名

    private String password;// 密码

    private String phone;// 手机号

    private String gameid;

    /**
     * Held apart from uid, so a child account carries both its own id and its user's id.
     */
    private String cuid;// 子账号id

    private String sessionID;

    /**
     * loginTime and time are separate fields. Setting one leaves the other unchanged, so they can
     * disagree.
     */
    private String loginTime;// 登录时间

    private String roleName;// 角色名

    private String servername;// 区服名

    /**
     * status and loginStatus are likewise independent fields. Writing one does not update the
     * other.
     */
    private String status;

    /**
     * A flag kept as text, so whether an account is the default login is decided by a string
     * comparison.
     */
    private String isselected;// 是否默认登录

    /**
     * A count kept as text. It must be parsed before any arithmetic or comparison.
     */
    private String roleNum;// 角色数

    private String roleLevel;// 角色等级

    private String time;// 登录时间

    /**
     * Read back through getLoginStatus exactly as set; no values are defined here.
     */
    private String loginStatus;// 登录状态

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsselected(String isselected) {
        this.isselected = isselected;
    }

    public String getRoleNum() {
        return roleNum;
    }

    public void setRoleNum(String roleNum) {
        this.roleNum = roleNum;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }
}
