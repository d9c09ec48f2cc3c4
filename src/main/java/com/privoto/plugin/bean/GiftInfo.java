/*
 * One gift pack, with dates, limits and counts all stored as text. sum_gift and remain_gift must
 * be parsed to int before feeding IndicateProgressView.setMax and setProgress.
 */
package com.privoto.plugin.bean;

/**
 * One gift pack. Every field is a String, counts and the is_pick flag included.
 */
public class GiftInfo {

    private String name;// 礼包名称

    private String giftid;// 礼包id

    private String detail;// 礼包内容

    private String usage;// 使用方法

    /**
     * Start and end dates are display text. Nothing here parses or compares them, so ordering or
     * expiry checks cannot rely on this class.
     */
    private String beg_date_show;// 开始时间

    private String end_date_show;// 结束时间

    private String up_time;// 上架时间

    private String restrict_desc;// 领取限制

    private String remark;// 备注

    /**
     * A count kept as text. An empty or non-numeric value makes Integer.parseInt throw, so a
     * caller needs a fallback before using it as a progress maximum.
     */
    private String sum_gift;// 礼包总数

    /**
     * Same form as sum_gift. With remaining 30 of total 120, the progress bar shows 25%.
     */
    private String remain_gift;// 剩余数量

    /**
     * A String flag, not a boolean, so a check for "already picked" is a text comparison.
     */
    private String is_pick;// 是否已领取

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setBeg_date_show(String beg_date_show) {
        this.beg_date_show = beg_date_show;
    }

    public void setEnd_date_show(String end_date_show) {
        this.end_date_show = end_date_show;
    }

    public String getUp_time() {
        return up_time;
    }

    public void setUp_time(String up_time) {
        this.up_time = up_time;
    }

    public String getRestrict_desc() {
        return restrict_desc;
    }

    public void setRestrict_desc(String restrict_desc) {
        this.restrict_desc = restrict_desc;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSum_gift() {
        return sum_gift;
    }

    public void setSum_gift(String sum_gift) {
        this.sum_gift = sum_gift;
    }

    public String getRemain_gift() {
        return remain_gift;
    }

    public void setRemain_gift(String remain_gift) {
        this.remain_gift = remain_gift;
    }

    public String getIs_pick() {
        return is_pick;
    }

    public void setIs_pick(String is_pick) {
        this.is_pick = is_pick;
    }
}
