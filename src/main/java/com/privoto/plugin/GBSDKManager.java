/*
 * A process-wide singleton connects a host game to the plugin's login, pay, user-centre, exit and
 * customer-service screens, and keeps the float view and a delayed bind-phone prompt in step with
 * the user's session. init must run first: it fills the shared Cache with device and channel data,
 * sets up image loading and starts a config fetch whose result fills more Cache fields. Most
 * screen launches follow one pattern: hand the shared listener list, or a callback, to the target
 * activity's static field, then start it through DLPluginManager with a DLIntent. requestNum is
 * shared by config retries and pay requests, and recycle clears session state before login and
 * logout and on destroy.
 */
package com.privoto.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.bean.Device;
import com.privoto.plugin.bean.FloatViewConfig;
import com.privoto.plugin.bean.HtmlLink;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.FloatViewImpl;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.PayRecord;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.library.bean.UserExtraData;
import com.privoto.plugin.library.internal.DLIntent;
import com.privoto.plugin.library.internal.DLPluginManager;
import com.privoto.plugin.ui.ExitActivity;
import com.privoto.plugin.ui.FloatWebActivity;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.ui.PayCardActivity;
import com.privoto.plugin.ui.PayErrorActivity;
import com.privoto.plugin.ui.ScheduleService;
import com.privoto.plugin.ui.WebKefuActivity;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.NetworkImpl;
import com.privoto.plugin.utils.RSAUtilClient;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.belsavo.sdk.utils.SDKTools;
import com.belsavo.sdk.utils.ThreadPoolManager;
import com.privoto.plugin.view.PayErrorView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.belsavo.sdk.XQSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GBSDKManager {

    /**
     * Tag for the raw Log.e call that prints the pay payload; other messages go through Logger.
     */
    private static final String TAG = "GBSDKManager";
    /**
     * Created lazily by getInstance; every other method reaches state through this one object.
     */
    private static GBSDKManager instance;

    /**
     * Set only in init, so each method that uses it relies on init having run before it.
     */
    private Context mContext;
    /**
     * Static, and rebuilt as a new empty list on every init. Activities are given this same list
     * reference, so listeners added later are seen by screens already handed the list.
     */
    private static List<IGBSDKListener> listeners;
    /**
     * Shared by config retries and the pay gate. Only a successful config response sets it back to
     * 0, and GetH5PayAsyTask never changes it.
     */
    private int requestNum = 0;
    /**
     * Consent flag, where "1" means agreed. It is read once in init. The pay task reads the
     * preference again instead of using this field.
     */
    private String agreeAgreement;

    private GBSDKManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static GBSDKManager getInstance() {
        if (instance == null) {
            synchronized (GBSDKManager.class) {
                if (instance == null) {
                    instance = new GBSDKManager();
                }
            }
        }
        return instance;
    }


    /**
     * Call this before any other method. It replaces the listener list, so listeners registered
     * before a second init are dropped.
     */
    public void init(Context context, Map<String, Object> map) {
        this.mContext = context;
        listeners = new ArrayList<>();
        Device dm = new Device();


        // OAID and the MAC address are read only when consent was stored as "1". Otherwise the MAC
        // is stored as an empty string.
        agreeAgreement = SharedPref.getInstance(mContext).getString("isAgreeAgreement", "0");
        if ("1".equals(agreeAgreement)) {
            //获取OAID
            AppHelper.getOAID(context);
        }


        dm.setDeviceCode(AppHelper.getDeviceID(mContext));
        dm.setDeviceInfo(AppHelper.getDeviceInfo());
        dm.setImei(AppHelper.getMobileImei(mContext));
        if ("1".equals(agreeAgreement)) {
            dm.setMac(AppHelper.getMobileMacAddr(mContext));
        } else {
            dm.setMac("");
        }
        // The resource and IP values are fixed here instead of being read from the device. The pay
        // payload later sends this same IP.
        dm.setResource(2);
        dm.setIp("192.168.0.1");
        Cache.getInstance().setDm(dm);


        // A missing key gives 0. Any other value is parsed from its string form, so 3 and "3" both
        // give 3.
        Cache.getInstance().setSdkFrameworkCode(map.get("sdk_framework_code") != null ? Integer.valueOf(String.valueOf(map.get("sdk_framework_code"))) : 0);
        // String.valueOf turns a missing key into "null", and Boolean.valueOf("null") is false.
        // Only a case-insensitive "true" gives true.
        Cache.getInstance().setEmulator(Boolean.valueOf(String.valueOf(map.get("isEmulator"))));
        // Missing keys are stored as the literal string "null" because String.valueOf is used, not
        // as Java null.
        Cache.getInstance().setAppid(String.valueOf(map.get("appID")));
        Cache.getInstance().setFullAgent(String.valueOf(map.get("agent")));
        Cache.getInstance().setChannel(String.valueOf(map.get("channel")));
        try {
            // The agent is the part before the first "_", so "abc_2" gives "abc". The catch keeps
            // the whole value only when the split returns no element, as for "_".
            Cache.getInstance().setAgent(String.valueOf(map.get("agent")).split("_")[0]);
        } catch (Exception e) {
            Cache.getInstance().setAgent(String.valueOf(map.get("agent")));
        }
        Cache.getInstance().setGameid(String.valueOf(map.get("gameID")));
        try {
            // The suffix after "_" becomes isC, so "abc_2" gives "2". An agent with no "_" has no
            // index 1, the access throws, and the catch falls back to "1".
            Cache.getInstance().setIsC(String.valueOf(map.get("agent")).split("_")[1]);
        } catch (Exception e) {
            Cache.getInstance().setIsC("1");
        }


        // Image loading uses threads at priority NORM_PRIORITY - 2 = 3, MD5-named disk cache files
        // capped at 50 MB, and LIFO order, so the newest request loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        SharedPref.getInstance(context).init("ixrevan_config");

        //获取配置
        loadConfig();
    }

    /**
     * The retry limit is shared with showPay. A config request is sent while requestNum is at most
     * 3. Each failure calls loadConfig before the counter is raised, so a run that always fails
     * sends 5 requests (counter 0, 0, 1, 2, 3) and then stops. A loaded config sets it back to 0.
     */
    public void loadConfig() {
        // When a request is skipped, nothing is scheduled, and the counter stays above 3 until a
        // later success, which cannot happen through this path.
        if (requestNum <= 3) {
            new GetConfigAsyTask().execute();
        }
    }


    public void setOnSDKListener(IGBSDKListener listener) {
        // Ignored before init, because the list is still null, and ignored for duplicates, so each
        // listener is notified once per event.
        if (listener != null && listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void showLogin() {
        // OAID is read here without checking the consent flag that gates the read in init.
        Logger.msg("showLogin");
        //登录时也获取OAID
        AppHelper.getOAID(mContext);
        // Clears the cached user, float view, bind-phone timer and schedule service, so each login
        // screen opens from an empty session.
        recycle();
        // The activity takes the listener list through a static field, which must be set before
        // the start call below.
        LoginActivity.listeners = listeners;
        DLIntent intent = new DLIntent("com.privoto.plugin", LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
    }

    public void showFloatSelfCenter() {
        // The float view is removed first so it does not stay over the user-centre screen.
        GBSDKManager.getInstance().removeFloatView();

        MySelfCenterActivity.mlisteners = listeners;
        DLIntent intent = new DLIntent("com.privoto.plugin", MySelfCenterActivity.class);

        // isbind is "bind" only when the cached phone is non-empty and passes AppHelper.isMobile.
        // An empty or malformed phone both give "unbind".
        if (!TextUtils.isEmpty(Cache.getInstance().getCache().getPhone())) {
            if (AppHelper.isMobile(Cache.getInstance().getCache().getPhone())){

                intent.putExtra("isbind","bind");

            }else {

                intent.putExtra("isbind","unbind");

            }
        }else {

            intent.putExtra("isbind","unbind");

        }


        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
    }

    //充值
    public void showPay(PayRecord record) {
        //通过H5收银台支付
        if (requestNum <= 3) {
            // Once config retries are used up (requestNum ends at 5), no pay task is built,
            // because the retry limit is shared with loadConfig. The task constructor builds and
            // encrypts the order payload on the calling thread, before execute.
            new GetH5PayAsyTask(record.getAmount(), record.getOpenId(), record.getPaytype(), record.getCporderid(), record.getRoleid(), record.getRolename(), record.getServerid(), record.getServername(), record.getProductname(), record.getProductid(), record.getAttach(), record.getRoleLev()).execute();
        }
    }

    public void exit() {
        // The bind-phone timer is cancelled before the exit screen opens, so no prompt appears
        // over it. Without a logged-in user, only the toast is shown.
        if (Cache.getInstance().checkUserLogin()) {
            cancelPopBindPhoneTip();
            ExitActivity.mlisteners = listeners;
            DLIntent intent = new DLIntent("com.privoto.plugin", ExitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
        } else
            T.showShort(mContext, "没有用户信息");
    }

    public void cancelPopBindPhoneTip() {
        Logger.msg("cancelPopBindPhoneTip");
        // Setting the field to null matters: preparePopBindPhoneTip returns early while a timer
        // exists, so this is what allows a later prompt. Timer.cancel also discards the task that
        // was scheduled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Non-null only while a bind-phone prompt is scheduled and not yet cancelled.
     */
    private Timer timer;

    public void payError(String grandid, PayErrorView.OnBackToGameListener o) {
        // Both the listener list and the back-to-game callback reach the activity through static
        // fields. The order id travels as the "grandid" extra.
        PayErrorActivity.mlisteners = listeners;
        PayErrorActivity.onBackToGameListener = o;
        DLIntent intent = new DLIntent("com.privoto.plugin", PayErrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("grandid", grandid);
        DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
    }

    public void logout() {
        // The network check comes first, then the login check. Each failure only shows a toast and
        // notifies no listener.
        if (!NetworkImpl.isNetworkConnected(mContext)) {
            T.showShort(mContext, "网络连接错误，请检查当前网络状态！");
            return;
        }

        if (!Cache.getInstance().checkUserLogin()) {
            T.showShort(mContext, "请先登录！");
            return;
        }
        // The session is cleared before listeners are told, so code inside onLogout already sees a
        // logged-out Cache.
        recycle();

        Response r = new Response();
        r.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
        r.setMsg("注销账号成功");
        for (IGBSDKListener listener : listeners) {
            listener.onLogout(r);
        }
        T.showShort(mContext, "注销成功");
    }

    public void showFloatView() {
        // Three guards return without doing anything: no logged-in user, a float view already
        // shown, or a dialog on screen. Past them, the only step is the FloatViewImpl.getInstance
        // call.
        if (!Cache.getInstance().checkUserLogin()) {
            return;
        }
        if (FloatViewImpl.isShow) {
            return;
        }
        if (DialogUtil.ISSHOW) {
            return;
        }
        FloatViewImpl.getInstance(mContext);
    }

    public void removeFloatView() {
        FloatViewImpl.getInstance(mContext).removeFloatView();
    }

    public void showMsgFLoatView(long time, String amount) {
        // The watch listener is attached before the view is configured. It opens the pay-card
        // screen with the shared listener list.
        FloatViewImpl.getInstance(mContext).setOnWatchCardListener(new FloatViewImpl.OnWatchCardListener() {
            @Override
            public void onWatch() {
                PayCardActivity.mlisteners = listeners;
                DLIntent intent = new DLIntent("com.privoto.plugin", PayCardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
            }
        });
        // The calls are chained on the same FloatViewImpl instance: display time, float mode on,
        // then the amount text.
        FloatViewImpl.getInstance(mContext).setTime(time).setFloatView(true).setText(amount);
    }

    public void preparePopBindPhoneTip() {
        /**
         * 准备弹绑定手机框
         */
        Logger.msg("preparePopBindPhoneTip");

        // Only one prompt can be pending at a time, and a second call while the timer exists does
        // nothing.
        if (null != timer) return;

        UserInfo userInfo = Cache.getInstance().getCache();
        if (null == userInfo)
            return;

        String phone = userInfo.getPhone();
        // A phone that passes isMobile cancels the prompt. An empty phone, or a non-empty one that
        // fails the check, still gets it.
        if (!TextUtils.isEmpty(phone))
            if (AppHelper.isMobile(phone))
                return;

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                popBindPhoneTip();
            }
        };
        // Fires once after 15 * 60 * 1000 = 900000 ms, which is 15 minutes. java.util.Timer runs
        // the task on its own background thread, not the main thread.
        timer.schedule(task, 15 * 60 * 1000L);
    }

    private void popBindPhoneTip() {
        /**
         * 弹绑定手机框
         */
        Logger.msg("popBindPhoneTip");

        MySelfCenterActivity.mlisteners = listeners;
        DLIntent intent = new DLIntent("com.privoto.plugin", MySelfCenterActivity.class);
        // Opens the user centre with only the "action" extra. Unlike showFloatSelfCenter, no
        // "isbind" extra is set here.
        intent.putExtra("action", "popBindPhoneTip");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
    }

    public void showKefuActivity() {
        Logger.msg("showKefuActivity");

        // The chat page address is a fixed string passed as the "targetUrl" extra.
        DLIntent intent = new DLIntent("com.privoto.plugin", WebKefuActivity.class);
        intent.putExtra("targetUrl", "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=&urlTitle=&language=ZHCN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
    }

    public void submitUserData(final UserExtraData userData) {
        // Like logout, this checks the network first and then the login. Either failure shows a
        // toast, logs, and sends nothing.
        if (!NetworkImpl.isNetworkConnected(mContext)) {
            T.showShort(mContext, "网络连接错误，请检查当前网络状态！");
            Logger.msg("!NetworkImpl.isNetworkConnected(mContext)");
            return;
        }

        if (!Cache.getInstance().checkUserLogin()) {
            T.showShort(mContext, "请先登录！");
            Logger.msg("!Cache.getInstance().checkUserLogin()");
            return;
        }

        // A data type of 1 starts the 15-minute bind-phone timer. Other types only submit data.
        if (userData.getDataType() == 1) {
            preparePopBindPhoneTip();
        }

        // The request runs on the thread pool, so the network call stays off the caller's thread.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The user id is read from Cache when the task runs, not when submitUserData
                    // is called.
                    jsonObject.put("c_user_id", Cache.getInstance().getCache().getCuid());
                    jsonObject.put("server_name", userData.getServerName());
                    jsonObject.put("server_id", userData.getServerID());
                    jsonObject.put("role_id", userData.getRoleID());
                    jsonObject.put("role_name", userData.getRoleName());
                    jsonObject.put("lev", userData.getRoleLevel());
                    jsonObject.put("gold", userData.getMoneyNum());
                    jsonObject.put("data_type", userData.getDataType());
                    jsonObject.put("uid", userData.getUid());
                    Logger.msg("(默认)数据统计：" + jsonObject);
                    GetDataImpl.getInstance(mContext).submitUserData(jsonObject.toString());
                    // The float view is removed on the main thread because Android views may only
                    // be changed there. This runs after the submit call returns, whatever its
                    // result.
                    XQSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            removeFloatView();
                        }
                    });
                } catch (JSONException e) {
                    Logger.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Fetches SDK settings with an empty JSON body and copies them into Cache. doInBackground runs
     * on a worker thread and onPostExecute on the main thread.
     */
    public class GetConfigAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            JSONObject jobj = new JSONObject();
            return GetDataImpl.getInstance(mContext).getSdkConfig(jobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // A null or empty response counts as a failure. The retry is launched before the
            // counter is raised.
            if (map == null || map.isEmpty()) {
                Logger.msg("获取sdk阀值:" + map);
                loadConfig();
                requestNum += 1;
            } else {
                // The code is compared as a string, so both a numeric 0 and "0" count as success.
                if ("0".equals(String.valueOf(map.get("code")))) {
                    requestNum = 0;
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    AppHelper.isHash((String) (data.get("sdk_hash")), mContext);

                    //抖音sdk（抖音）id
                    String douyinSdkId = (String) (data.get("sdk_appId"));
                    Logger.msg("获取sdk_appId阀值:" + douyinSdkId);

                    String kwAppId = (String) (data.get("kwAppId"));
                    String kwAppName = (String) (data.get("kwAppName"));
                    Logger.msg("获取kwAppId阀值:" + kwAppId);
                    Logger.msg("获取kwAppName阀值:" + kwAppName);

                    String txAppId = (String) (data.get("txAppId"));
                    String txAppkey = (String) (data.get("txAppkey"));
                    Logger.msg("获取txAppId阀值:" + txAppId);


                    XQSDK.getInstance().onDouyinSdkIdResult(mContext, douyinSdkId, Cache.getInstance().getChannel(), kwAppId, kwAppName, txAppId, txAppkey);
                    // These five values use String.valueOf, so a missing key is stored in Cache as
                    // "null", not as Java null.
                    String notifyTime = String.valueOf(data.get("notify_time"));
                    String autoTime = String.valueOf(data.get("auto_login_time"));
                    String newDecuation = String.valueOf(data.get("new_decuation"));
                    String popTime = String.valueOf(data.get("show_pop_time"));
                    String childCreateCount = String.valueOf(data.get("child_create_num"));

                    Cache.getInstance().setNotifytime(notifyTime);
                    Cache.getInstance().setAutotime(autoTime);
                    Cache.getInstance().setNewdecuation(newDecuation);
                    Cache.getInstance().setPopTime(popTime);
                    Cache.getInstance().setChildCreateCount(childCreateCount);

                    // The logo is set only when present, so a response without one leaves any
                    // earlier logo in Cache.
                    if(data.get("logo")!=null){
                        String logo = String.valueOf(data.get("logo"));
                        Cache.getInstance().setLogo(logo);
                    }
                    // Only the user-protocol link gates this block. The other two links still
                    // become "null" strings when absent.
                    if (data.get("user_protocol_link") != null) {
                     String user_protocol = String.valueOf(data.get("user_protocol_link"));
                    String game_protocol = String.valueOf(data.get("game_anti_addiction_convention"));
                    String user_privacy = String.valueOf(data.get("user_privacy_agreement_link"));
                    Cache.getInstance().setUserProtocolLink(user_protocol);
                    Cache.getInstance().setGameProtocol(game_protocol);
                    Cache.getInstance().setUserPrivacyAgreementLink(user_privacy);
                   }

                    // All three web links are read from the nested map and stored together as one
                    // HtmlLink.
                    if(data.get("html_links")!=null){
                        Map<String, Object> maphtmlLinks = (Map<String, Object>) data.get("html_links");
                        HtmlLink htmlLink = new HtmlLink();
                        String realname_auth = String.valueOf(maphtmlLinks.get("realname_auth"));
                        String force_realname_auth = String.valueOf(maphtmlLinks.get("force_realname_auth"));
                        String realname_help = String.valueOf(maphtmlLinks.get("help_center"));
                        htmlLink.setAuthUrl(realname_auth);
                        htmlLink.setForceAuthUrl(force_realname_auth);
                        htmlLink.setHelpUrl(realname_help);
                        Cache.getInstance().setHtmlLink(htmlLink);
                    }

                    List<Map<String, Object>> listData = (List<Map<String, Object>>) data.get("floatPoints");
                    // A missing or empty list returns here. Every setting above is already stored,
                    // and any float-view config from an earlier response is left unchanged.
                    if(listData == null || listData.isEmpty()){
                        return;
                    }
                    List<FloatViewConfig> floatViewConfigs = new ArrayList<>();
                    FloatViewConfig config;
                    // Each entry becomes one FloatViewConfig, in list order. The values are cast
                    // straight to String.
                    for (Map<String, Object> maps : listData) {
                        config = new FloatViewConfig();
                        config.setCategory((String) maps.get("category"));
                        config.setName((String) maps.get("module_name"));
                        config.setUrl((String) maps.get("back_url"));
                        config.setNameId((String) maps.get("module_id"));
                        config.setIcon((String) maps.get("icon"));
                        floatViewConfigs.add(config);
                    }
                    Cache.getInstance().setmFloatViewConfig(floatViewConfigs);
                } else {
                    loadConfig();
                    requestNum += 1;
                    Logger.msg("获取sdk阀值:" + map);
                }
            }
        }
    }

    public class GetH5PayAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Stays null when building or encrypting the payload throws. onPostExecute then builds no
         * URL and shows the failure toast.
         */
        private String h5Key;
        private final String amount;

        /**
         * Builds the order payload in the constructor, so it uses the Cache and consent values
         * from the moment showPay is called.
         */
        public GetH5PayAsyTask(String amount, String openId, String paytype, String cpOrderId, String roleId, String roleName, String serverId, String serverName, String productName, String productId, String attach, String roleLev) {
            this.amount = amount;
            try {
                SDKTools.getUserUa(mContext.getApplicationContext());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("openId", openId);
                jsonObject.put("c_user_id", Cache.getInstance().getCache().getCuid());
                // Milliseconds since the epoch, taken when the task is built, not when it runs.
                jsonObject.put("timestamp", System.currentTimeMillis());
                jsonObject.put("source", "1");
                jsonObject.put("version_code", Constants.IXREVAN_VERSION_CODE);
                jsonObject.put("is_c", Cache.getInstance().getIsC());
                // The device info and the emulator flag are joined with "#", for example
                // "X#false".
                jsonObject.put("deviceinfo", Cache.getInstance().getDm().getDeviceInfo()+"#"+Cache.getInstance().isEmulator());
                //判断是否获取mac
                if ("1".equals(SharedPref.getInstance(mContext).getString("isAgreeAgreement", "0"))) {
                    // The MAC has its colons removed before hashing, so "AA:BB" is hashed as
                    // "AABB". Without consent, an empty string is sent.
                    jsonObject.put("mac", Md5Util.md5(Cache.getInstance().getDm().getMac().replace(":", "")));
                    jsonObject.put("device_id", AppHelper.getDeviceID(mContext));
                } else {
                    jsonObject.put("device_id", AppHelper.getDeviceID(mContext));
                    jsonObject.put("mac","");
                }

                jsonObject.put("ip", Cache.getInstance().getDm().getIp());
                // The agent "default" is sent as the number 0. Any other agent is sent as its
                // string.
                if (Cache.getInstance().getAgent().equals("default")) {
                    jsonObject.put("agent", 0);
                } else {
                    jsonObject.put("agent", Cache.getInstance().getAgent());
                }

                jsonObject.put("sign", 0);
                jsonObject.put("package_name", "com.privoto.plugin");
                jsonObject.put("appid", Cache.getInstance().getAppid());
                jsonObject.put("game_id", Cache.getInstance().getGameid());
                jsonObject.put("server_id", serverId);
                jsonObject.put("product_id", productId);
                jsonObject.put("role_id", roleId);
                jsonObject.put("product_name", productName);
                jsonObject.put("server_name", serverName);
                jsonObject.put("role_name", roleName);
                jsonObject.put("amount", amount);
                jsonObject.put("cp_order_id", cpOrderId);
                jsonObject.put("attach", attach);
                jsonObject.put("lev", roleLev);
                Log.e(TAG, "1-------------------" + jsonObject);
                // The whole payload travels only inside this encrypted key. The URL carries just
                // the amount and the simulator flag in plain form.
                h5Key = RSAUtilClient.encrypt(jsonObject.toString());
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            // The request is the same empty-body config fetch that GetConfigAsyTask makes. Only
            // its pay_cashier_link is used here.
            JSONObject jobj = new JSONObject();
            return GetDataImpl.getInstance(mContext).getSdkConfig(jobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // A null, empty or non-zero-code response, or missing data, ends the task silently.
            // Only a missing link or key leads to the toast.
            if (map != null && !map.isEmpty()) {
                if ("0".equals(String.valueOf(map.get("code")))) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    if (data != null) {
                        String pay_cashier_link = (String) data.get("pay_cashier_link");
                        StringBuilder url = new StringBuilder();
                        // For link L, amount 6, no simulator and key K, the URL is
                        // "L?amount=6&simulator=0&key=K".
                        if (!TextUtils.isEmpty(pay_cashier_link) && h5Key != null) {
                            url.append(pay_cashier_link);
                            url.append("?amount=");
                            url.append(amount);
                            url.append("&simulator=");
                            url.append(AppHelper.isSimulator(mContext) ? "1" : "0");
                            url.append("&key=");
                            url.append(h5Key);
                            Logger.msg("-------------------" + url);
                        }
                        // Without a cashier link, or a key when the payload failed, there is no page to open.
                        if (url.length() == 0) {
                            T.showShort(mContext, "支付失败");
                            return;
                        }
                        // The payment page opens in the web activity with the built URL and a
                        // fixed title.
                        DLIntent intent = new DLIntent("com.privoto.plugin", FloatWebActivity.class);
                        intent.putExtra("url", url.toString());
                        intent.putExtra("title", "支付");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
                    }
                }
            }
        }
    }

    public void startScheduleService() {
        // Stop is requested before start, so each call is a restart and never a second start on
        // top of a running service.
        stopScheduleService();
        DLIntent intent = new DLIntent("com.privoto.plugin", ScheduleService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DLPluginManager.getInstance(mContext).startPluginService(mContext, intent);
    }

    public void stopScheduleService() {
        DLIntent intent = new DLIntent("com.privoto.plugin", ScheduleService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DLPluginManager.getInstance(mContext).stopPluginService(mContext, intent);
    }

    /**
     * Lifecycle hooks from the host: resume shows the float view under its guards, stop hides it,
     * and destroy clears the whole session.
     */
    public void onResume() {
        showFloatView();
    }

    public void onStop() {
        removeFloatView();
    }

    public void onDestory() {
        recycle();
    }

    /**
     * The order is: stop the schedule service, clear the cached user, remove the float view, then
     * cancel any pending bind-phone prompt. Used by login, logout and destroy.
     */
    public void recycle() {
        stopScheduleService();
        Cache.getInstance().removeCache();
        removeFloatView();
        cancelPopBindPhoneTip();
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only AppHelper.PERMISSION_REQUEST_CODE is handled. Results with any other request code
        // are ignored.
        switch (requestCode) {
            case AppHelper.PERMISSION_REQUEST_CODE:
                DialogUtil.dismissDialog();
                // Recorded whatever the user chose, so the stored flag means the request was made,
                // not that it was granted.
                SharedPref.getInstance(mContext).putBoolean("alreadyRequestPermission",true);
                // An empty result array, as when the request is cancelled, counts as denied. Only
                // the first permission's result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限允许
                    AppHelper.createDeviceId(mContext);
                }
                break;
        }
    }
}
