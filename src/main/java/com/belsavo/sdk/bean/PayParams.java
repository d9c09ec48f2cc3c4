/*
 * Order data the game fills in before paying. GBPayPlugin.pay reads the role, server, product,
 * amount and order fields and copies them into a channel PayRecord for GBSDKManager.showPay. Every
 * field is a String, so numeric values such as role level and amount travel as text and are not
 * parsed here.
 */
package com.belsavo.sdk.bean;

/**
 * An order from the game. XQPay.pay requires every field.
 */
public class PayParams {

    /**
     * Copied to PayRecord.setOpenId under the same name.
     */
    private String openId;

    /**
     * The role and server fields land in PayRecord's roleid, rolename, roleLev, serverid and
     * servername setters, so only the casing differs between the two beans.
     */
    private String roleId;

    private String roleName;

    private String roleLevel;

    private String serverId;

    private String serverName;

    /**
     * productId and productName go to PayRecord's productid and productname one-to-one.
     */
    private String productId;

    private String productName;

    /**
     * Kept as free text, with no length or format checked here.
     */
    private String productDesc;

    /** Price handed on to the game SDK's cashier as the order amount. */
    private String amount;

    /** The game's own order id, handed on as cporderid. */
    private String cpOrderId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }
}
