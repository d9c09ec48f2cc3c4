package com.privoto.plugin.bean;

/**
 * Shared keys, messages and codes. Many values serve as storage or broadcast keys, so changing a
 * value makes lookups miss anything written under the old one.
 */
public class Constants {

    public static final String IS_Not_AGREE_PERMISSION = "is_not_agree_permission";
    public static final String IS_AGREE_AGREEMENT = "isAgreeAgreement";//是否同意服务协议
    public static final String IS_AGREE_PERMISSION = "is_agree_permission";//是否同意授权
    public static final String ALREADY_REQUEST_WRITE_PERMISSION = "alreadyRequestPermission";//已经申请过写存储权限
    public static final String NOT_PERMISSION_IN_GAME = "notPermissionInGame";//权限
    public static final String WRITE_PERMISSION_MUST_AGREE = "拒绝获取存储权限，您将无法注册或登录游戏。";//权限
    public static final String OAID = "oaid";//OAID
    public static final String IXREVAN_PACKAGE_NAME = "com.privoto.plugin"; // 包名
    public static final int IXREVAN_VERSION_CODE = 69; // 版本号
    public static final String IXREVAN_ISFIRST_INSTALL = "isfirst_install_config";// 判断是否第一次安装
    public static final String IXREVAN_COOKIE = "ixrevan_cookie";// sdk cookie
    // *****************登陆成功后保存用户信息*********************************************
    public static final String IXREVAN_PRETOURISTUSERNAME = "pretouristusername";// 游客用户名
    public static final String IXREVAN_PRETOURISTPASSWORD = "pretouristpassword";// 游客密码
    public static final String IXREVAN_PREACCOUNTUSERNAME = "preaccountusername";// 账号
    public static final String IXREVAN_PREACCOUNTROLENAME = "preaccountrolename";// 账号或昵称
    public static final String IXREVAN_PREACCOUNTPASSWORD = "preaccountpassword";// 密码
    public static final String IXREVAN_PREISTOURIST = "preistourist";// 是否是游客
    public static final String IXREVAN_PARENT_UID = "parent_uid";
    // *******************默认支付方式**************************************************
    public static final String IXREVAN_DEFAULT_PAYTYPE = "defaultpaytype";
    /**
     * A different key from IXREVAN_DEFAULT_PAYTYPE. The two are read and written independently.
     */
    public static final String IXREVAN_DEFAULT_PAYTYPE_NEW = "Default_Paytype_New";

    /**
     * In these int result codes, 0 means error and 1 means success. The string IXREVAN_SUCCESS
     * below uses "0" for success, so the two kinds must not be compared with each other.
     */
    public static final int IXREVAN_RESULT_CODE_ERROR = 0;
    public static final int IXREVAN_RESULT_CODE_SUCCESS = 1;

    public static final String GUIBEIGUIDEVIEW = "guibeiguideview";

    public static final String OS = "0"; // 操作系统
    public static final String GUIBEIANDROIDMODE = "7";
    public static final String IXREVAN_CONFIG = "ixrevan_config";

    public static final String X_SPECIAL_STRING = "YOUR_SPECIAL_KEY";

    /**
     * Unlike most entries here, this and WEB_SOCKET_API are not final. baseUrl starts empty.
     */
    public static String baseUrl = "";

    public static String WEB_SOCKET_API = "wss://wss.gamesdk.example/websocket/sdk/";


    public static class PayType
    {
        /**
         * Payment methods are identified by ints, while APP and H5 are separate string mode
         * values.
         */
        public static final int WEIXIN = 1;// 微信支付
        public static final int ALIPAY = 2;// 支付宝支付

        public static final String APP = "official_app";
        public static final String H5 = "h5_direct";
    }


    public static final String APK_NAME = "updateApk.apk";
    public static final String REGISTER_SUCCESS = "belsavo_register_success";// 注册成功广播
    public static final String IXREVAN_DATA_REQUEST_TXT = "数据请求中";
    public static final String IXREVAN_STATUS_VALUE = "网络请求失败请重试";
    public static final String IXREVAN_SUCCESS_PAY = "支付成功";// 支付成功
    public static final String IXREVAN_SUCCESS = "0";// 成功
    public static final String IXREVAN_FAIL_PAY = "支付失败";// 支付失败
    public static final String X_Q_WEIXIN_PAY_TAG = "x_q_weixin_pay_tag";// 微信标识
    public static final String IXREVAN_NOT_SUPPORT_PAY_TYPE = "暂不支持此支付方式";// 不支持的支付方式
    public static final String PAY_SUCCESS = "belsavo_pay_success";
    public static final String IXREVAN_LOGIN_SUCCESS = "登录成功";// 登录成功
    public static final String IXREVAN_LOGIN_FAIL = "登录失败";// 登录失败
    public static final String IXREVAN_NOT_LOGGED_IN = "请先登录！";// 请先登录
    public static final String IXREVAN_NETWORK_ERROR = "网络连接错误，请检查当前网络状态！";// 网络连接错误，请检查当前网络状态！
    public static final String IXREVAN_ALIPAY_PAY_SUCCESS = "支付宝支付成功";// 支付宝支付成功
    public static final String IXREVAN_WEIXIN_PAY_SUCCESS = "微信支付成功";// 微信支付成功
    public static final String IXREVAN_LOGOUT_SUCCESS = "注销账号成功";// 注销账号成功
    public static final String IXREVAN_CANCEL_PAY = "支付取消";// 支付取消
    /**
     * The child-account list code is the string "1", which differs from the int
     * IXREVAN_RESULT_CODE_SUCCESS even though both read as 1.
     */
    public static final String IXREVAN_RESULT_CODE_CHILD_ACCOUNT_LIST = "1";//请求子账号的返回码

    /**
     * Kept as a string, so it is compared with code strings, not ints.
     */
    public static final String IXREVAN_FREEZE = "200030";

}
