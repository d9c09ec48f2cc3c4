/*
 * A plain data holder for one card or coupon entry, with a private field and a matching
 * getter/setter pair for each value. Nothing is validated or converted: amounts, dates and most
 * yes/no flags are kept as strings exactly as set, and isusable is the only boolean.
 */
package com.privoto.plugin.bean;

public class CardInfo {

    private String type;// 类型

    private String val;// 面值

    private String name;// 卡券名称

    /**
     * Unlike the other flags, this is a primitive boolean, so it defaults to false until
     * setIsusable is called.
     */
    private boolean isusable;// 该优惠券是否可以使用

    private String isshowdetail;// 是否显示“卡券详情”

    private String sketch;// 小图地址

    private String detail;// 卡券详情

    private String begdata;// 有效期开始时间

    private String enddata;// 有效期结束时间

    private String grant_status;// 领取状态

    private String id; // 卡券唯一id
    /**
     * Kept as a string, and no code here links it to minamount; any check against the amount is
     * left to callers.
     */
    private String ismin; // 是否可修改最小值
    private String minamount; // 最小分额

    /**
     * Also a string flag; max_amount is stored separately and is never compared with it here.
     */
    private String restrict_max; // 是否可修改最大值
    private String max_amount; // 最大分额
    private String grant_time;// 赠送时间
    private String grant_id;
    private String game_name;// 游戏名称
    private String ischoose;// 是否可选
    private String notuseremark;// 不可用原因
    private String isall;// 是否全区使用

    public String getIschoose()
    {
        return ischoose;
    }

    public void setIschoose(final String ischoose)
    {
        this.ischoose = ischoose;
    }

    public String getIsshowdetail()
    {
        return isshowdetail;
    }

    public void setIsshowdetail(final String isshowdetail)
    {
        this.isshowdetail = isshowdetail;
    }

    public String getNotuseremark()
    {
        return notuseremark;
    }

    public void setNotuseremark(final String notuseremark)
    {
        this.notuseremark = notuseremark;
    }

    public String getSketch()
    {
        return sketch;
    }

    public void setSketch(final String sketch)
    {
        this.sketch = sketch;
    }

    public String getGrant_status()
    {
        return grant_status;
    }

    public void setGrant_status(final String grant_status)
    {
        this.grant_status = grant_status;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getBegdata()
    {
        return begdata;
    }

    public void setBegdata(final String begdata)
    {
        this.begdata = begdata;
    }

    public String getEnddata()
    {
        return enddata;
    }

    public void setEnddata(final String enddata)
    {
        this.enddata = enddata;
    }

    public String getDetail()
    {
        return detail;
    }

    public void setDetail(final String detail)
    {
        this.detail = detail;
    }

    public String getType()
    {
        return type;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    public String getVal()
    {
        return val;
    }

    public void setVal(final String val)
    {
        this.val = val;
    }

    /**
     * The getter is named isusable() and the setter setIsusable, so code that derives property
     * names from getters may not match the two.
     */
    public boolean isusable()
    {
        return isusable;
    }

    /**
     * Stores the value as given; there is no check against ischoose or notuseremark.
     */
    public void setIsusable(final boolean usable)
    {
        isusable = usable;
    }

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getIsmin()
    {
        return ismin;
    }

    public void setIsmin(final String ismin)
    {
        this.ismin = ismin;
    }

    public String getMinamount()
    {
        return minamount;
    }

    public void setMinamount(final String minamount)
    {
        this.minamount = minamount;
    }

    public String getRestrict_max()
    {
        return restrict_max;
    }

    public void setRestrict_max(final String restrict_max)
    {
        this.restrict_max = restrict_max;
    }

    public String getMax_amount()
    {
        return max_amount;
    }

    public void setMax_amount(final String max_amount)
    {
        this.max_amount = max_amount;
    }

    public String getGrant_id()
    {
        return grant_id;
    }

    public void setGrant_id(final String grant_id)
    {
        this.grant_id = grant_id;
    }

    public String getGrant_time()
    {
        return grant_time;
    }

    public void setGrant_time(final String grant_time)
    {
        this.grant_time = grant_time;
    }

    public String getGame_name()
    {
        return game_name;
    }

    public void setGame_name(final String game_name)
    {
        this.game_name = game_name;
    }

    public String getIsall()
    {
        return isall;
    }

    public void setIsall(final String isall)
    {
        this.isall = isall;
    }
}
