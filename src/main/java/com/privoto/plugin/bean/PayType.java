/*
 * One selectable pay method. code, showname and payID are text, while showType is an int that
 * decides which of the two methods the entry stands for. Any other showType value has no meaning
 * stated here.
 */
package com.privoto.plugin.bean;

/**
 * One pay method. showType: 1 WeChat, 2 Alipay.
 */
public class PayType {

    private String code;

    /**
     * An int, so an unset entry reads 0, which is neither of the two documented values.
     */
    private int showType;

    private String showname;// 显示名称

    private String payID;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getPayID() {
        return payID;
    }

    public void setPayID(String payID) {
        this.payID = payID;
    }
}
