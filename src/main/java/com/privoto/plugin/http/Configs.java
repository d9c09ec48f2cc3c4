package com.privoto.plugin.http;

/**
 * All endpoint URLs below are built by joining IXREVAN_HTTP_ADDRESS with a path once, when this
 * class is initialized. IXREVAN_HTTP_ADDRESS is not final, so these joins are not compile-time
 * constants and are not inlined into other classes. Assigning IXREVAN_HTTP_ADDRESS later at runtime
 * changes none of the URL fields already built. The host is read from the system property
 * "ixrevan.http.address" (default https://po.sdkhost.example), so it must be set before the class first loads.
 */
public final class Configs {
	//严禁修改以下内容
	public static String IXREVAN_HTTP_ADDRESS = System.getProperty("ixrevan.http.address", "https://po.sdkhost.example");////接口总域名
	
	
	/******************************** 用户模块接口 *******************************************/
	//根据IMEI号查找用户信息接口
	public static final String IXREVAN_SEARCH_USER_BY_IMEI = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/getDeviceAccount/8";
	
	//用户登录接口
    public static final String IXREVAN_USER_LOGIN = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/accountLogin/8";
    
    //心跳请求接口
    public static final String IXREVAN_HEARTBEAT = IXREVAN_HTTP_ADDRESS + "/po-new/sdk/new-api/heartbeat/save";
    
    //用户游客登录接口
    public static final String IXREVAN_TOURIST_LOGIN = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/touristLogin/8";
    
    //设置密码接口
    public static final String IXREVAN_RESETPASSWROD = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/setPwd";
    
    //更新用户账号接口
    public static final String IXREVAN_RESETACCOUNT = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/editUserName/8";
    
    //修改手机时获取验证码接口
    public static final String IXREVAN_GETPHONECODE = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/mobile/sendCode";
    
    //修改手机时效验验证码接口
    public static final String IXREVAN_CONFIRMCODE = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/mobile/yzCode";
    
    //修改手机接口
    public static final String IXREVAN_CHANGEPHONE = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/codeChangePhone";
    
    //使用手机号码直接登录接口
    public static final String IXREVAN_RESETPASSWORDANDLOGIN = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/smsLogin/8";
    
    
    //获取子账号列表接口
    public static final String IXREVAN_GETICHILDLIST = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/getAccountList/8";
    
    //获取子账号详细信息接口
    public static final String IXREVAN_GETACCOUNTDETAIL = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/getRoleListDetails/8";
    
    //设置默认帐号接口
    public static final String IXREVAN_SETDEFAULTACCOUNT = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/doDefaultChild";
    
    //添加小号接口
    public static final String IXREVAN_ADDACCOUNT = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/addSmallChild/8";
    
    //删除小号接口
    public static final String IXREVAN_DELETEACCOUNT = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/delChild";
    
    
    //子账号登录接口
    public static final String IXREVAN_CHILDACCOUNTLOGIN = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/childAccountLogin";
    
    //删除登录信息接口
    public static final String IXREVAN_DELETELOGININFO = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/delDeviceLog";
    
    
    //获取订单列表接口
    public static final String IXREVAN_GETORDERLIST = IXREVAN_HTTP_ADDRESS + "/po/api/corder/getCOrderListApi";
    /******************************** 用户模块接口 *******************************************/
    
    /******************************** 支付模块接口 *******************************************/
    //获取支付类型接口
    public static final String IXREVAN_GETPAYTYPE = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/pay/getPayType";
    
    //获取新的支付类型接口
    public static final String IXREVAN_GETPAYTYPE_NEW = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/pay/getPayTypeNew";
    
    //支付请求接口
    public static final String IXREVAN_PAY = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/pay/send";
    
    //新的支付请求接口
    public static final String IXREVAN_PAY_NEW = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/pay/sendNew";
    
    /******************************** 支付模块接口 *******************************************/
    
    /******************************** 验证模块接口 *******************************************/
    //获取绑定手机的验证码
    public static final String IXREVAN_CODEBOUNDdPHONE = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/codeBoundPhone";
    
    //新的获取绑定手机的验证码
    public static final String NEW_IXREVAN_CODEBOUNDdPHONE = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/login/accountBinding/8";
    
    //获取可用抵扣券数量
    public static final String IXREVAN_CARDCOUNT = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/deduction/getCanUseDeuCount";
    
    //获取未使用的抵扣券列表
    public static final String IXREVAN_CARDLISTDETAIL = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/deduction/getUserNotUseDeductionPage";
    
    //获取sdk配置信息
    public static final String IXREVAN_SDKCONFIG = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/deduction/getSdkConfig";
    
    //获取可用的抵扣券
    public static final String IXREVAN_DEDUCTION = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/deduction/getCanUseDeduction";
    
    //查看已经失效的情况
    public static final String IXREVAN_CARDUNEFFCTIVE = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/deduction/getUserLoseDeductionPage";

    //SDK个人中心接口
    public static final String IXREVAN_CARDRECEIVER = IXREVAN_HTTP_ADDRESS+ "/po/api/sdk/center/sdkCenter";

    //删除已经领取的卡券接口
    public static final String  IXREVAN_CARDDELETERECEIVER = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/deduction/delGrantReadByUid";

    //点击解锁的卡券
    public static final String  IXREVAN_UNLOCKCARD = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/deduction/unLockGrantById";

    /******************************** 验证模块接口 *******************************************/
    
    /******************************** 广告模块接口 *******************************************/
    //获取启动广告信息
    public static final String IXREVAN_ADVERTISEMENT = IXREVAN_HTTP_ADDRESS + "/po/api/sdk/advertise/getSdkAdvertise";
    
    /******************************** 广告模块接口 *******************************************/

    /******************************** 礼包模块接口 *******************************************/
    //获取礼包信息
    public static final String  IXREVAN_QUERYGiftPAGE = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/giftApi/queryGiftPage";

    //更新领取的礼包
    public static final String  IXREVAN_UPDATAEGIFT = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/giftApi/uptGiftRead";

    //手动领取兑换码
    public static final String  IXREVAN_PICKGIFTCODE = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/giftApi/pickGiftCode";

    //查看礼包详情
    public static final String  IXREVAN_GIFTDETAIL = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/giftApi/getGiftDetail";
   
    
    /**************************** 礼包模块接口 *******************************************/
    //更新用户信息
    public static final String IXREVAN_UPDATEUSERINFO = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/login/addOrUptChildServiceRole";

    /**
     * This path sits under "/po-new/sdk/new-api", as the heartbeat path does, not under
     * "/po/api/sdk" like IXREVAN_UPDATEUSERINFO. Changing the host changes both, but the two
     * prefixes have to be kept apart. Swapping one constant for the other also changes which path
     * tree the request goes to.
     */
    public static final String IXREVAN_UPDATEUSERINFO_NEW = IXREVAN_HTTP_ADDRESS+"/po-new/sdk/new-api/server-role/save";

    //查询订单状态
    public static final String IXREVAN_QUERY_ORDER = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/pay/queryQuickOrderStatus";

    //查询最后的状态
    public static final String IXREVAN_QUERY_FINAL_ORDER = IXREVAN_HTTP_ADDRESS+"/po/api/sdk/pay/queryOfficialOrderStatus";

    /**
     * This is a mutable static flag, so every reader in the process shares one value. It starts as
     * true each time the class is loaded, and nothing in this class resets it. Once another class
     * sets it to false, it stays false until the process restarts.
     */
    public static boolean isFirstLogin = true;

}
