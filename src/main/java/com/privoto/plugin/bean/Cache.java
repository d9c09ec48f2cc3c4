/*
 * A process-wide, lazily created singleton that holds session and configuration values as plain
 * mutable fields. Its getters return the stored fields directly, except two that substitute
 * defaults when null. Login state lives in one UserInfo object: setCache merges a user's fields
 * into it, checkUserLogin tests it, and removeCache clears it. The rest are independent get/set
 * pairs with no validation or synchronization.
 */
package com.privoto.plugin.bean;

import android.text.TextUtils;

import java.util.List;

public class Cache {

    /**
     * Changed only through setCache and removeCache; checkUserLogin reads it to decide the login
     * state.
     */
    private UserInfo userinfo;
    private String logo;
    private String userProtocolLink;
    private String agent;
    private String fullAgent;
    private String gameid;
    private String oaid;
    private String appid;
    private String token;

    private String channel;
    private String customAccount;

    private String childCreateCount; // 子账号数量

    private Device dm;

    private String popTime;

    private String isC;

    private String autotime;

    private String notifytime;

    private String newdecuation;

    private String giftCount;// 礼包数量

    private String deductionCount;// 点卡数量

    private String giftUnRead;// 礼包未读消息

    private String deductionUnRead;// 点卡未读消息

    /**
     * Holds the only instance handed out by getInstance.
     */
    private static Cache cache;

    private HtmlLink htmlLink;

    private List<FloatViewConfig> mFloatViewConfig;

    private boolean isEmulator;

    private int sdkFrameworkCode;

    private String gameProtocol;

    private String userPrivacyAgreementLink;

    private String sdkPopTextConfig;

    public String getGameProtocol() {
        return gameProtocol;
    }

    public void setGameProtocol(String p){
        gameProtocol = p;
    }

    public void setUserPrivacyAgreementLink(String userPrivacyAgreementLink) {
        this.userPrivacyAgreementLink = userPrivacyAgreementLink;
    }

    public String getUserPrivacyAgreementLink() {
        return userPrivacyAgreementLink;
    }

    public void setSdkPopTextConfig(String sdkPopTextConfig) {
        this.sdkPopTextConfig = sdkPopTextConfig;
    }

    public String getSdkPopTextConfig() {
        return sdkPopTextConfig;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUserProtocolLink() {
        return userProtocolLink;
    }

    public void setUserProtocolLink(String userProtocolLink) {
        this.userProtocolLink = userProtocolLink;
    }

    public void setOaid(String oaid)
    {
        this.oaid = oaid;
    }
    public String getOaid()
    {
        return oaid;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }
    public String getChannel()
    {
        return channel;
    }

    public HtmlLink getHtmlLink() {
        return htmlLink;
    }

    public void setHtmlLink(HtmlLink htmlLink) {
        this.htmlLink = htmlLink;
    }

    /**
     * Returns the stored list itself, so changes made through it are visible to every reader of
     * the cache; the setter likewise keeps the caller's list.
     */
    public List<FloatViewConfig> getmFloatViewConfig() {
        return mFloatViewConfig;
    }

    public void setmFloatViewConfig(List<FloatViewConfig> mFloatViewConfigs) {
        mFloatViewConfig = mFloatViewConfigs;
    }

    public int getSdkFrameworkCode() {
        return sdkFrameworkCode;
    }

    public void setSdkFrameworkCode(int sdkFrameworkCode) {
        this.sdkFrameworkCode = sdkFrameworkCode;
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    public void setEmulator(boolean isEmulator) {
        this.isEmulator = isEmulator;
    }

    public String getPopTime()
    {
        return popTime;
    }

    public void setPopTime(final String popTimes)
    {
        popTime = popTimes;
    }

    /**
     * A null count is reported as "0", so callers never get null here.
     */
    public String getChildCreateCount()
    {
        return childCreateCount == null ? "0" : childCreateCount;
    }

    public void setChildCreateCount(final String childCreateCounts)
    {
        childCreateCount = childCreateCounts;
    }

    public String getIsC()
    {
        return isC;
    }

    public void setIsC(final String s)
    {
        isC = s;
    }

    public String getGiftUnRead()
    {
        return giftUnRead;
    }

    public void setGiftUnRead(final String giftUnRead)
    {
        this.giftUnRead = giftUnRead;
    }

    public String getDeductionUnRead()
    {
        return deductionUnRead;
    }

    public void setDeductionUnRead(final String deductionUnRead)
    {
        this.deductionUnRead = deductionUnRead;
    }

    public String getDeductionCount()
    {
        return deductionCount;
    }

    public void setDeductionCount(final String deductionCount)
    {
        this.deductionCount = deductionCount;
    }

    public String getGiftCount()
    {
        return giftCount;
    }

    public void setGiftCount(final String giftCount)
    {
        this.giftCount = giftCount;
    }

    public String getAutotime()
    {
        return autotime;
    }

    public void setAutotime(final String autotime)
    {
        this.autotime = autotime;
    }

    public String getNewdecuation()
    {
        return newdecuation;
    }

    public void setNewdecuation(final String newdecuation)
    {
        this.newdecuation = newdecuation;
    }

    /**
     * A null value is reported as "2000".
     */
    public String getNotifytime()
    {
        return notifytime == null ? "2000" : notifytime;
    }

    public void setNotifytime(final String notifytime)
    {
        this.notifytime = notifytime;
    }

    /**
     * The unsynchronized null check skips locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating a Cache.
     */
    public static Cache getInstance()
    {
        if (cache == null)
        {
            synchronized (Cache.class)
            {
                if (cache == null)
                {
                    cache = new Cache();
                }
            }
        }

        return cache;
    }

    /**
     * The existing UserInfo object is reused when present, so references held from getCache see
     * the new values. The argument must be non-null, because its getters are called
     * unconditionally.
     */
    public void setCache(UserInfo userinfo)
    {
        UserInfo cacheUserInfo = getCache();

        if (cacheUserInfo == null)
        {
            cacheUserInfo = new UserInfo();
        }

        // Only these seven fields are copied. Any other field already on the cached object keeps
        // its previous value.
        cacheUserInfo.setUid(userinfo.getUid());
        cacheUserInfo.setUsername(userinfo.getUsername());
        cacheUserInfo.setPassword(userinfo.getPassword());

        cacheUserInfo.setPhone(userinfo.getPhone());
        cacheUserInfo.setGameid(userinfo.getGameid());
        cacheUserInfo.setCuid(userinfo.getCuid());
        cacheUserInfo.setSessionID(userinfo.getSessionID());

        this.userinfo = cacheUserInfo;
    }

    /**
     * Returns true only when a user is stored and its uid is neither null nor empty. For example,
     * after setCache with uid "" this still returns false.
     */
    public boolean checkUserLogin()
    {
        if (userinfo != null && (!TextUtils.isEmpty(userinfo.getUid())))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the live object rather than a copy, so edits made through it change the cached login
     * state.
     */
    public UserInfo getCache()
    {
        return userinfo;
    }

    /**
     * After this call, getCache returns null and checkUserLogin returns false until setCache runs
     * again.
     */
    public void removeCache()
    {
        userinfo = null;
    }

    public Device getDm()
    {
        return dm;
    }

    public void setDm(final Device dm)
    {
        this.dm = dm;
    }

    public String getAgent()
    {
        return agent;
    }

    public void setAgent(final String agent)
    {
        this.agent = agent;
    }

    public String getGameid()
    {
        return gameid;
    }

    public void setGameid(final String gameid)
    {
        this.gameid = gameid;
    }

    public String getAppid()
    {
        return appid;
    }

    public String getFullAgent()
    {
        return fullAgent;
    }

    public void setFullAgent(final String fullAgent)
    {
        this.fullAgent = fullAgent;
    }

    public void setAppid(final String appid)
    {
        this.appid = appid;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(final String token)
    {
        this.token = token;
    }

    public String getCustomAccount()
    {
        return customAccount;
    }

    public void setCustomAccount(final String customAccount)
    {
        this.customAccount = customAccount;
    }
}
