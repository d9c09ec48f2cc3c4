/*
 * One menu entry, every field text. category is a String, so it has to be compared with "1" or "2"
 * as text, not as a number.
 */
package com.privoto.plugin.bean;

/**
 * One entry of the float menu or of the settings grid. category "1" opens the native screen chosen
 * by nameId, "2" opens url in a web view.
 */
public class FloatViewConfig {

    private String category;// 类别

    private String name;// 名称

    /**
     * Used only when category is "2", as the page loaded in the web view.
     */
    private String url;// 链接

    /**
     * Used only when category is "1", to pick the native screen. Compared as text, like category.
     */
    private String nameId;// 模块id

    private String icon;// 图标地址

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
