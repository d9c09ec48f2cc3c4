/*
 * Role data the game submits. GBDataPlugin.submitUserData copies all nine fields one-to-one into
 * the channel library's UserExtraData and hands that to GBSDKManager.submitUserData.
 */
package com.belsavo.sdk.bean;

/**
 * Role data from the game. dataType 1 = entered the game.
 */
public class UserExtraData {

    /**
     * Passed through unchanged. Nothing on this side checks the value, so any int reaches the
     * channel.
     */
    private int dataType;

    /**
     * The uppercase ID spelling here and in roleID matches the channel class's setServerID and
     * setRoleID used in GBDataPlugin.
     */
    private String serverID;

    private String serverName;

    private String roleID;

    private String roleName;

    private String roleLevel;

    /**
     * The only numeric field besides dataType. It is copied as an int while every other field is
     * text.
     */
    private int moneyNum;

    private String uid;

    /**
     * Copied to the channel bean as given. The shown code never reads its content.
     */
    private String attach;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
