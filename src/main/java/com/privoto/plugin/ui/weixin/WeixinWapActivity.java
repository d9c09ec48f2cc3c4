/*
 * Shows a payment page in a WebView, hands payment-app links to the installed app, and checks the
 * order's final status when the user comes back. onCreate reads url, payId, money and payType from
 * the launching intent, attaches the stored cookie to the page and loads it. The WebViewClient
 * routes every navigation through weixinHandle. Each resume after the first starts
 * QueryOrderAsyTask, which retries through reload every 10 seconds up to three answers in total,
 * then reports through the static mWeixinCallBack and finishes. A shared-preference tag, also used
 * by WeixinPayManager, stops repeated resumes from starting parallel queries.
 */
package com.privoto.plugin.ui.weixin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.CornersWebView;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.Configs;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.belsavo.sdk.DouyinManager;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinWapActivity extends BaseActivity {

    private CornersWebView webView;
    private static final String WEIXIN_PAY_SUCCESS = "1";
    private Activity mContext;

    /**
     * Static and therefore shared by every instance of this page; onDestroy removes all of its
     * pending callbacks.
     */
    private static Handler mHandler = new Handler();
    private static final long TIME_OUT = 10 * 1000;
    public static WeixinPayManager.WeixinCallBack mWeixinCallBack;

    private String payId;
    private String payType;
    private String money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_wap);
        mContext = that;
        // Marks the onResume that directly follows onCreate, so no status query runs before the
        // user has had a chance to pay.
        flag = true;
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        payId = intent.getStringExtra("payId");
        money = intent.getStringExtra("money");
        payType = intent.getStringExtra("payType");
        initWebview();
        // The cookie is attached to the page URL before loadUrl so the first request already
        // carries it.
        String cookie = SharedPref.getInstance(mContext).getString("ixrevan_cookie", "");
        setCookie(cookie, url);
        webView.loadUrl(url);
    }

    private void initWebview() {
        webView = (CornersWebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(mWebViewClient);
    }


    /**
     * 设置cookie
     */
    private void setCookie(String cookies, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, removeSessionCookies runs asynchronously with no callback here, and flush
        // writes the store; older versions use CookieSyncManager to sync instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookies); // 指定要修改的cookies
    }


    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at the start of every page load, including redirects, and dismissed in
            // onPageFinished.
            DialogUtil.showDialog(mContext,"正在加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DialogUtil.dismissDialog();
        }

        // Returning true means the WebView never navigates on its own; weixinHandle either
        // launches another app or reloads the URL itself with a Referer header. This overload is
        // called from API 24, the string overload below on older versions.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String weixinUrl = request.getUrl().toString();
            weixinHandle(view, weixinUrl);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String weixinUrl) {
            weixinHandle(view, weixinUrl);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading the page on any certificate error instead of proceeding.
            handler.cancel();
            super.onReceivedSslError(view, handler, error);
        }
    };

    private void weixinHandle(WebView view, String url) {
        Logger.msg("weixinHandle--->" + url);
        Uri mUri = Uri.parse(url);
        // A "scheme" query parameter replaces the URL, so a page that carries the app link in
        // ?scheme= opens that link directly.
        // Opaque links such as tel: or mailto: have no query, and getQueryParameter throws on them.
        String scheme = mUri.isHierarchical() ? mUri.getQueryParameter("scheme") : null;
        if (!TextUtils.isEmpty(scheme)) {
            url = scheme;
        }
        if (!TextUtils.isEmpty(url) && (url.startsWith("weixin://") || url.startsWith("weixin://wap/pay?"  )|| url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("intent://"))) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // A URI that cannot be parsed leaves intent null, so the user sees an error and the
            // page stays open.
            if (intent == null) {
                T.showLong(mContext,"请求失败，请稍后重试！");
                return;
            }
            // Restricting to browsable activities and clearing any component or selector named in
            // the URI leaves the system to choose the target from the link alone.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // No matching activity means the payment app is not installed; the flow fails at once
            // and the page closes.
            if (intent.resolveActivity(that.getPackageManager()) == null) {
                T.showLong(mContext,"应用没有安装，请安装后再试！");
                if (mWeixinCallBack != null) {
                    mWeixinCallBack.fail();
                }
                finish();
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            that.startActivity(intent);
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // Pages loaded inside the WebView carry the configured server address as Referer.
            extraHeaders.put("Referer", Configs.IXREVAN_HTTP_ADDRESS);
            view.loadUrl(url, extraHeaders);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        DialogUtil.dismissDialog();
        // Resetting the tag lets the next payment page run its own status query.
        setWeixinPayTag(false);
        // A pending retry query would outlive this page.
        mHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // The WebView is released before super.onDestroy so its page and timers stop with the
            // activity.
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Declared after use but initialised with the instance, so onCreate setting it to true takes
     * effect before the first onResume.
     */
    private boolean flag = false;

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only clears the marker; later resumes, such as returning from the
        // payment app, start a query.
        if(flag){
            flag = false;
        }else{
            // A true tag means a query is already running or finished for this payment.
            if (getWeixinPayTag(false)) {
                return;
            }
            setWeixinPayTag(true);
            new QueryOrderAsyTask(mContext, payId).execute();
        }
    }

    private void setWeixinPayTag(boolean flag) {
        SharedPref.getInstance(mContext).putBoolean("x_q_weixin_pay_tag", flag);
    }

    private boolean getWeixinPayTag(boolean flag) {
        return SharedPref.getInstance(mContext).getBoolean("x_q_weixin_pay_tag", flag);
    }

    /**
     * Counts answered queries for this activity instance only, so each new payment page starts its
     * three attempts from zero.
     */
    private int total = 0;

    private void reload() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new QueryOrderAsyTask(mContext, payId).execute();
            }
        }, TIME_OUT);
    }

    public class QueryOrderAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Activity mContext;
        private String payId;

        public QueryOrderAsyTask(Activity mContext, String payId) {
            this.mContext = mContext;
            this.payId = payId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first query shows the loading dialog; retries leave it on screen.
            if (total == 0) {
                DialogUtil.showLoadingDialog(mContext, "正在查询支付状态中");
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("order_id", payId);
                // An empty user id is sent when no session is cached.
                object.put("c_user_id", Cache.getInstance().getCache() == null ? "" : Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                Logger.msg(Log.getStackTraceString(e));
            }
            return GetDataImpl.getInstance(mContext).queryFinalOrder(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> objectMap) {
            // Starting from 0, answers 1 and 2 that are not a paid order call reload, and answer 3
            // shows the failure, calls fail and closes the page.
            total++;
            if (total > 2) {
                DialogUtil.dismissLoadingDialog();
            }
            // A missing or empty response counts as an unsuccessful answer and follows the same
            // retry-or-fail rule.
            if (objectMap == null || objectMap.isEmpty()) {
                if (total > 2) {
                    DialogUtil.dismissLoadingDialog();
                    T.showLong(mContext, "支付失败");
                    if (mWeixinCallBack != null) {
                        mWeixinCallBack.fail();
                    }
                    finish();
                } else {
                    reload();
                }
                return;
            }
            Map<String, Object> data = (Map<String, Object>) objectMap.get("data");
            if (data != null && !data.isEmpty()) {
                // String.valueOf turns a missing status into the text "null", which never equals
                // the success value and so leads to a retry.
                String orderStatus = String.valueOf(data.get("order_status"));
                if (WEIXIN_PAY_SUCCESS.equals(orderStatus)) {
                    DialogUtil.dismissLoadingDialog();
                    T.showLong(mContext, "支付成功");
                    DouyinManager.sdkPaySuccess(money,payType);
                    if (mWeixinCallBack != null) {
                        mWeixinCallBack.success();
                    }
                    finish();
                    // finish only schedules the activity's end, so the tag is still reset here
                    // after a confirmed payment.
                    setWeixinPayTag(false);
                } else {
                    if (total > 2) {
                        DialogUtil.dismissLoadingDialog();
                        T.showLong(mContext, "支付失败");
                        if (mWeixinCallBack != null) {
                            mWeixinCallBack.fail();
                        }
                        finish();
                    } else {
                        reload();
                    }
                }
            } else {
                if (total > 2) {
                    DialogUtil.dismissLoadingDialog();
                    T.showLong(mContext, "支付失败");
                    if (mWeixinCallBack != null) {
                        mWeixinCallBack.fail();
                    }
                    finish();
                } else {
                    reload();
                }
            }
        }
    }
}
