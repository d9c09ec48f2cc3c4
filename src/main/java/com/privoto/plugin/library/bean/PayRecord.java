/*
 * Holds one order as a mutable set of String fields with plain accessors, so the pay call and the
 * history list read the same getters. gameid and gamename have setters only, so nothing here reads
 * them back. paystatus and notify hold flag text, not booleans, so code reading them must compare
 * against the string "1".
 */
package com.privoto.plugin.library.bean;

/**
 * An order passed by the game to showPay, or a row of the pay history. Every field is a String
 * except isshow, the row's expanded flag.
 */
public class PayRecord {

    /**
     * orderId is the SDK's own order number, separate from cporderid, which is the game's; keep
     * both when copying a record.
     */
    private String orderId;// 订单号

    private String time;// 下单时间

    private String gameid;

    private String gamename;

    /**
     * amount is kept as text, so any arithmetic on it needs parsing, and a non-numeric value only
     * fails at that point.
     */
    private String amount;// 金额

    private String openId;

    private String paytype;// 支付方式

    private String paystatus;// 支付状态，"1" = 已支付

    private String serverid;

    private String servername;

    private String roleid;

    private String rolename;

    private String roleLev;// 角色等级

    /**
     * productid and productname describe the purchased item as the game sent them; nothing here
     * checks that they match.
     */
    private String productid;

    private String productname;

    private String cporderid;// 游戏订单号

    private String attach;// 透传参数

    private String notify;// 是否已通知游戏，"1" = 已通知

    /**
     * isshow is view state, not order data: it defaults to false, so a newly built row starts
     * collapsed until setIsshow changes it.
     */
    private boolean isshow;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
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

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getCporderid() {
        return cporderid;
    }

    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    /**
     * Accessor names follow the field name isshow, giving isIsshow; renaming either side breaks
     * the get/set pairing.
     */
    public boolean isIsshow() {
        return isshow;
    }

    public void setIsshow(boolean isshow) {
        this.isshow = isshow;
    }
}
