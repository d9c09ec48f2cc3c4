/*
 * Sends requests to the plugin's server endpoints and returns their replies, with one or more
 * public methods for each endpoint constant in Configs. Most methods follow the same path: the
 * string parameter goes to NetworkImpl.doRequestPost, the reply goes through AESUtilClient.decode
 * and is logged with Logger.msg, and a non-empty result is converted with JsonUtil.jsonToMap.
 * heartbeat and submitUserData instead pass false to the four-argument post and skip the decode
 * step. Every request uses the single Context kept by the lazily created instance, so getInstance
 * must run before any request. Any Exception thrown along the way is caught inside the method,
 * which then returns null.
 */
package com.privoto.plugin.http;

import android.content.Context;

import com.privoto.plugin.utils.AESUtilClient;
import com.privoto.plugin.utils.JsonUtil;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.NetworkImpl;

import java.util.Map;

/**
 * Keeps one process-wide object. The constructor is private, so callers can reach it only through
 * getInstance.
 */
public class GetDataImpl {
    /**
     * Marked volatile so that a thread whose first, unsynchronised check in getInstance sees a
     * non-null reference also sees the fully constructed object and its ctx field.
     */
    private static volatile GetDataImpl instance;
    /**
     * This is the Context given to the first getInstance call that creates the object. It is
     * passed to every NetworkImpl.doRequestPost call and is never reassigned afterwards.
     */
    private Context ctx;

    private GetDataImpl(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Uses double-checked locking. The outer null test avoids taking the class lock once the
     * object exists. The inner test, made under the lock, stops two threads that both saw null
     * from building two objects. Only the creating call's ctx is kept; later calls return the
     * existing object and ignore the Context they pass, even a different one or null.
     */
    public static GetDataImpl getInstance(Context ctx) {
        if (instance == null) {
            synchronized (GetDataImpl.class) {
                if (instance == null) {
                    // This is the only place the object is created. If the first caller passes a
                    // null Context, ctx stays null for every later request made through this
                    // class.
                    instance = new GetDataImpl(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * 根据imei查询用户
     *
     * @param imei imei号
     * @return 返回用户数据
     */
    public Map<String, Object> searchUserByImei(String imei) {
        String resultString = "";
        // Stays null unless a non-empty decoded reply arrives and parses. Callers therefore get
        // null for a failed post, a failed decode, an empty reply and a parse error alike.
        Map<String, Object> resultMap = null;
        // The imei string is passed unchanged as the params argument to
        // IXREVAN_SEARCH_USER_BY_IMEI, and the reply is decoded first. An exception from either
        // call jumps to the catch, and nothing is logged by the Logger.msg line below.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_SEARCH_USER_BY_IMEI, imei));

            // The decoded reply is logged before the emptiness check, so an empty result still
            // produces a log line.
            Logger.msg("Configs.IXREVAN_SEARCH_USER_BY_IMEI请求出参：" + resultString);
            // The null test comes first and the empty string is treated like no reply. For
            // example, a reply that decodes to "" skips parsing and the method returns null, the
            // same as when an exception is caught.
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown. Execution falls through to the return with
            // resultMap still null, because the assignment from jsonToMap never completed.
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 根据imei查询用户
     *
     * @param imei imei号
     * @return 返回用户数据的原始字符串
     */
    public String searchUserByImeiJson(String imei) {
        // Uses the same endpoint and decode step as searchUserByImei but returns the decoded text
        // without parsing it, so JsonUtil is never called here.
        String resultString = "";
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_SEARCH_USER_BY_IMEI, imei));

            Logger.msg("Configs.IXREVAN_SEARCH_USER_BY_IMEI请求出参：" + resultString);
            if (resultString != null && !"".equals(resultString)) {
                // Only a non-null, non-empty decoded string is returned. Anything else falls
                // through to the final return null.
                return resultString;
            }
        } catch (Exception e) {
            // Unlike the other methods, the trace goes to Throwable.printStackTrace instead of
            // Logger.printStackTrace, so it bypasses the plugin's Logger.
            e.printStackTrace();
        }
        // Reached after an empty or null decode and after any caught exception, so null stands for
        // every case with no usable reply.
        return null;
    }

    /**
     * 根据imei删除用户
     *
     * @param imei imei号
     * @return 返回删除结果
     */
    public Map<String, Object> deleteUserByImei(String imei) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts the imei to IXREVAN_DELETELOGININFO rather than the search endpoint. Apart from
        // that constant and the log label, the flow matches searchUserByImei.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_DELETELOGININFO, imei));

            Logger.msg("Configs.IXREVAN_DELETELOGININFO请求出参：" + resultString);

            // A null return covers both a failed request and an empty reply, so null alone does
            // not show what the server did with the imei.
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 登录
     */
    public Map<String, Object> login(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // params is forwarded unchanged to NetworkImpl.doRequestPost. This method neither builds
        // nor checks it, so a null or malformed params string is not caught here.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_USER_LOGIN, params));

            Logger.msg("Configs.IXREVAN_USER_LOGIN请求出参：" + resultString);

            // The map is whatever JsonUtil.jsonToMap makes of the whole decoded text. No field of
            // the reply is checked in this class.
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 心跳
     */
    public Map<String, Object> heartbeat(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Uses the four-argument doRequestPost with false and makes no AESUtilClient.decode call.
        // The reply is logged and handed to JsonUtil.jsonToMap exactly as received.
        try {
            // 不加密
            resultString = NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_HEARTBEAT, params, false);

            Logger.msg("Configs.IXREVAN_HEARTBEAT请求出参：" + resultString);

            // There is no retry here. One failed post or parse yields null for this call, and the
            // next heartbeat call starts from scratch.
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 游客登录
     */
    public Map<String, Object> touristLogin(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Same decode-then-parse flow as login; only the IXREVAN_TOURIST_LOGIN constant and its
        // log label differ.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_TOURIST_LOGIN, params));

            Logger.msg("Configs.IXREVAN_TOURIST_LOGIN请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 重置密码
     */
    public Map<String, Object> resetPassWord(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts to IXREVAN_RESETPASSWROD, with the constant spelled as it stands in Configs. The
        // reply is decoded and parsed like login's.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_RESETPASSWROD, params));

            Logger.msg("Configs.IXREVAN_RESETPASSWROD请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 重置用户名
     */
    public Map<String, Object> resetAccount(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Same decode-then-parse path with IXREVAN_RESETACCOUNT. Nothing here inspects the reply,
        // so any result code inside the returned map is left for the caller to read.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_RESETACCOUNT, params));

            Logger.msg("Configs.IXREVAN_RESETACCOUNT请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }


    /**
     * 获取手机验证码
     */
    public Map<String, Object> getPhoneCode(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts to IXREVAN_GETPHONECODE. confirmPhoneCode later posts to IXREVAN_CONFIRMCODE
        // through the same path, and this class keeps no state between the two calls.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_GETPHONECODE, params));

            Logger.msg("Configs.IXREVAN_GETPHONECODE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }


    /**
     * 获取订单列表
     */
    public Map<String, Object> getOrderList(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // The whole decoded reply becomes a single map. Any list inside it takes whatever shape
        // JsonUtil.jsonToMap gives that part.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_GETORDERLIST, params));

            Logger.msg("Configs.IXREVAN_GETORDERLIST请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 获取可用支付方式
     */
    public Map<String, Object> getPayType(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Each call goes to the network again, because nothing from an earlier pay-type reply is
        // cached in this class.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_GETPAYTYPE, params));

            Logger.msg("Configs.IXREVAN_GETPAYTYPE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 获取可用支付方式(新接口)
     */
    public Map<String, Object> getPayTypeNew(String params) {
        // Uses IXREVAN_GETPAYTYPE_NEW. getPayType still posts to IXREVAN_GETPAYTYPE, so both
        // endpoints stay reachable through this class.
        String resultString = "";
        // Follows the same steps as getPayType; only the endpoint constant and the log label
        // differ. A change to decode or parse handling has to be made in both methods to keep them
        // alike.
        Map<String, Object> resultMap = null;
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_GETPAYTYPE_NEW, params));

            Logger.msg("Configs.IXREVAN_GETPAYTYPE_NEW请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 验证手机验证码
     */
    public Map<String, Object> confirmPhoneCode(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Sends params to IXREVAN_CONFIRMCODE without checking that getPhoneCode was called first.
        // Any ordering between the two calls is left to the caller and the server.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CONFIRMCODE, params));

            Logger.msg("Configs.IXREVAN_CONFIRMCODE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }


    /**
     * 绑定手机
     */
    public Map<String, Object> codeBindphone(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts to IXREVAN_CODEBOUNDdPHONE and logs only the decoded reply, unlike
        // newCodeBindphone, which logs the reply before and after decoding.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CODEBOUNDdPHONE, params));
            Logger.msg("Configs.IXREVAN_CODEBOUNDdPHONE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 新绑定手机
     */
    public Map<String, Object> newCodeBindphone(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // The post and the decode are split into separate statements so the raw reply can be
        // logged between them.
        try {
            // 加密
            resultString = NetworkImpl.doRequestPost(ctx, Configs.NEW_IXREVAN_CODEBOUNDdPHONE, params);
            // Logs the undecoded text first, so even if AESUtilClient.decode then throws, the raw
            // reply is already in the log before the catch runs.
            Logger.msg("未解密，Configs.NEW_IXREVAN_CODEBOUNDdPHONE请求出参：" + resultString);
            // Overwrites resultString with the decoded text; from here the flow matches the other
            // decoding methods.
            resultString = AESUtilClient.decode(resultString);
            Logger.msg("解密，Configs.NEW_IXREVAN_CODEBOUNDdPHONE请求出参：" + resultString);
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }


    /**
     * 变更手机号
     */
    public Map<String, Object> changePhone(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_CHANGEPHONE through the usual decode-then-parse path; like
        // codeBindphone, it logs only the decoded form.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CHANGEPHONE, params));
            Logger.msg("Configs.IXREVAN_CHANGEPHONE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 重置密码并登录
     */
    public Map<String, Object> smsLogin(String params) {
        // Posts to IXREVAN_RESETPASSWORDANDLOGIN, not to IXREVAN_RESETPASSWROD, which resetPassWord
        // uses.
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Takes the usual decode-then-parse path. The call is split over two lines only to keep it
        // short.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx,
                    Configs.IXREVAN_RESETPASSWORDANDLOGIN, params));

            Logger.msg("Configs.IXREVAN_RESETPASSWORDANDLOGIN请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 获取子账号列表
     */
    public Map<String, Object> getChildList(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // The result for IXREVAN_GETICHILDLIST is one map for the whole reply. An empty string
        // from decode gives null, not an empty map.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_GETICHILDLIST, params));

            Logger.msg("Configs.IXREVAN_GETICHILDLIST请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 获取账号详情
     */
    public Map<String, Object> getAccountDetail(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_GETACCOUNTDETAIL; as elsewhere, any exception is logged and
        // turned into a null return.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_GETACCOUNTDETAIL, params));

            Logger.msg("Configs.IXREVAN_GETACCOUNTDETAIL请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 设置默认子账号
     */
    public Map<String, Object> setDefaultAccount(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Here, unlike most methods, the log and the check follow the call without blank lines;
        // the flow is still post, decode, log, parse.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_SETDEFAULTACCOUNT, params));
            Logger.msg("Configs.IXREVAN_SETDEFAULTACCOUNT请求出参：" + resultString);
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 添加子账号
     */
    public Map<String, Object> addAccount(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_ADDACCOUNT. Since the map is returned unchanged, callers see the
        // server's reply fields directly.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_ADDACCOUNT, params));

            Logger.msg("Configs.IXREVAN_ADDACCOUNT请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 删除子账号
     */
    public Map<String, Object> deleteAccount(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_DELETEACCOUNT. A null return does not show whether the server
        // acted on the request, because a decode or parse failure also yields null.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_DELETEACCOUNT, params));

            Logger.msg("Configs.IXREVAN_DELETEACCOUNT请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 子账号登录
     */
    public Map<String, Object> childlogin(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_CHILDACCOUNTLOGIN through the same decode-then-parse steps as
        // login.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CHILDACCOUNTLOGIN, params));

            Logger.msg("Configs.IXREVAN_CHILDACCOUNTLOGIN请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 支付
     */
    public Map<String, Object> pay(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts to IXREVAN_PAY_NEW. A null result covers a failed post, a failed decode, an empty
        // reply and a parse error, so null alone does not tell the caller whether the request
        // reached the server.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_PAY_NEW, params));
            Logger.msg("Configs.IXREVAN_PAY_NEW请求出参：" + resultString);
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 获取卡统计数据
     */
    public Map<String, Object> getCardCount(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_CARDCOUNT. Any counts in the reply stay as JsonUtil.jsonToMap
        // parsed them; nothing here converts or totals them.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CARDCOUNT, params));

            Logger.msg("Configs.IXREVAN_CARDCOUNT请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 获取卡列表详情
     */
    public Map<String, Object> getCardDetail(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_CARDLISTDETAIL and returns the parsed map without further
        // shaping.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CARDLISTDETAIL, params));

            Logger.msg("Configs.IXREVAN_CARDLISTDETAIL请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 获取SDK配置
     */
    public Map<String, Object> getSdkConfig(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_SDKCONFIG. The parsed map is returned and not stored, so this
        // class holds no configuration between calls.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_SDKCONFIG, params));

            Logger.msg("Configs.IXREVAN_SDKCONFIG请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 查询可用抵扣
     */
    public Map<String, Object> getCanUseDeduction(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_DEDUCTION. Here, too, the log and the check follow the call
        // without blank lines; the steps are unchanged.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_DEDUCTION, params));
            Logger.msg("Configs.IXREVAN_DEDUCTION请求出参：" + resultString);
            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 查询未生效的卡
     */
    public Map<String, Object> getCardUneffective(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_CARDUNEFFCTIVE, with the constant spelled as declared in
        // Configs.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CARDUNEFFCTIVE, params));

            Logger.msg("Configs.IXREVAN_CARDUNEFFCTIVE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 查询卡接收人信息
     */
    public Map<String, Object> getCardReceiver(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_CARDRECEIVER. deleteCardReceiver uses the separate
        // IXREVAN_CARDDELETERECEIVER constant.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CARDRECEIVER, params));

            Logger.msg("Configs.IXREVAN_CARDRECEIVER请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 删除卡接收人信息
     */
    public Map<String, Object> deleteCardReceiver(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_CARDDELETERECEIVER; a null return here does not separate a
        // failed request from an empty reply.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_CARDDELETERECEIVER, params));

            Logger.msg("Configs.IXREVAN_CARDDELETERECEIVER请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 解锁卡
     */
    public Map<String, Object> unLockCard(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_UNLOCKCARD through the usual decode-then-parse path.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_UNLOCKCARD, params));

            Logger.msg("Configs.IXREVAN_UNLOCKCARD请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }
    /**
     * 广告
     */
    public Map<String, Object> getAdv(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_ADVERTISEMENT; the reply is decoded and parsed the same way as
        // for the account calls.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_ADVERTISEMENT, params));

            Logger.msg("Configs.IXREVAN_ADVERTISEMENT请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 分页查询礼包
     */
    public Map<String, Object> queryGift(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_QUERYGiftPAGE. Any paging values travel inside params, which
        // this method forwards untouched.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_QUERYGiftPAGE, params));

            Logger.msg("Configs.IXREVAN_QUERYGiftPAGE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 已读礼包
     */
    public Map<String, Object> uptGiftRead(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_UPDATAEGIFT, with the constant used under its Configs spelling.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_UPDATAEGIFT, params));

            Logger.msg("Configs.IXREVAN_UPDATAEGIFT请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 领取礼包码
     */
    public Map<String, Object> pickGiftCode(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_PICKGIFTCODE. The decoded reply is logged in full by the
        // Logger.msg line below.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_PICKGIFTCODE, params));

            Logger.msg("Configs.IXREVAN_PICKGIFTCODE请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 礼包详情
     */
    public Map<String, Object> getGiftDetail(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Posts params to IXREVAN_GIFTDETAIL and returns the parsed map, or null when nothing
        // usable came back.
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_GIFTDETAIL, params));

            Logger.msg("Configs.IXREVAN_GIFTDETAIL请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 提交用户信息
     */
    public Map<String, Object> submitUserData(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        // Like heartbeat, this passes false to the four-argument doRequestPost and skips
        // AESUtilClient.decode, so the reply goes to JsonUtil.jsonToMap as received.
        try {
            // 不加密
            resultString = NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_UPDATEUSERINFO_NEW, params, false);

            Logger.msg("Configs.IXREVAN_UPDATEUSERINFO_NEW请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 查询订单
     */
    public Map<String, Object> queryOrder(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_QUERY_ORDER, params));

            // Like queryFinalOrder, this labels its log line with the method name rather than the
            // Configs constant name that the other methods use.
            Logger.msg("queryOrder请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }

    /**
     * 查询最终订单
     */
    public Map<String, Object> queryFinalOrder(String params) {
        String resultString = "";
        Map<String, Object> resultMap = null;
        try {
            // 加密
            resultString = AESUtilClient.decode(NetworkImpl.doRequestPost(ctx, Configs.IXREVAN_QUERY_FINAL_ORDER, params));

            // Posts params to IXREVAN_QUERY_FINAL_ORDER and follows the same decode, log, check
            // and parse order as queryOrder.
            Logger.msg("queryFinalOrder请求出参：" + resultString);

            if (resultString != null && !"".equals(resultString)) {
                resultMap = JsonUtil.jsonToMap(resultString);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return resultMap;
    }


}
