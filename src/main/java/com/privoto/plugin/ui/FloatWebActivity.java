/*
 * Web page activity that loads the URL and title passed as intent extras. It exposes an
 * AndroidtoJs object to page script as doreact and relays payment results from the page to XQSDK.
 * Links to a host other than the launch URL's host go to an external viewer, while same-host links
 * load in place. If the renderer dies, the WebView is removed and nulled, and onResume builds a
 * fresh one with the saved layout params and clients, reapplying settings and reloading the last
 * in-place URL. It opts out of the base class density rescale.
 */
package com.privoto.plugin.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.component.LoadingUtil;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belsavo.sdk.Constants;
import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.bean.Response;

public class FloatWebActivity extends BaseActivity implements View.OnClickListener {


    private WebView mWebView;
    private ImageView cancelIv;
    private TextView titleTv;

    private RelativeLayout rlParent;
    /**
     * Layout params of a WebView removed after a renderer crash, reused when onResume adds the
     * replacement.
     */
    private ViewGroup.LayoutParams params;
    /**
     * Last URL loaded in place; initWebViewSettings loads this value, so a rebuilt view reopens
     * the latest same-host page.
     */
    private String webUrl;
    /**
     * Kept so onResume can attach the same clients to a rebuilt WebView.
     */
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixrevan_float_web_new);
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        mWebView = (WebView) findViewById(R.id.lb_content_wv);
        cancelIv = (ImageView) findViewById(R.id.ixrevan_iv_close);
        titleTv = (TextView) findViewById(R.id.ixrevan_left_title);
        rlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        titleTv.setText(title);
        cancelIv.setOnClickListener(this);

        initWebViewSettings();

        mWebView.setWebViewClient(webViewClient = new WebViewClient() {

            @Override

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.msg("shouldOverrideUrlLoading =" + url);
                // Hosts are compared against the launch URL from the intent, not the current
                // webUrl, so following links never changes the allowed host; TextUtils.equals also
                // treats two null hosts as equal.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                    //其他站点的链接交给系统打开，不在带JS对象的页面里加载
                    AppHelper.startView(that, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                webUrl = url;
                // Returning true means the WebView does not navigate by itself, so the loadUrl
                // below is the only load, and the interface is registered again before it.
                view.addJavascriptInterface(new AndroidtoJs(), "doreact");   //向页面注入JS对象

                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Only this activity's WebView is recovered: it is detached and nulled so nothing
                // calls into the dead renderer, and returning true reports the crash as handled so
                // the app process is not killed.
                if (view == mWebView) {
                    params = mWebView.getLayoutParams();
                    rlParent.removeView(mWebView);
                    mWebView = null;
                    return true;
                } else {
                    return super.onRenderProcessGone(view, detail);
                }
            }
        });
        mWebView.setWebChromeClient(webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                titleTv.setText(title);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Every progress report below 100 shows the loading indicator, so it may be called
                // many times per page; reaching 100 hides it.
                if (newProgress >= 100) {
                    LoadingUtil.hideLoading();
                } else {
                    LoadingUtil.showLoading(that);
                }
            }
        });

    }


    /**
     * Besides settings, this registers the JS object, copies the stored cookie onto webUrl and
     * starts the load, so it runs both on first create and when onResume rebuilds the view.
     */
    private void initWebViewSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString("user-agent-string");


        mWebView.addJavascriptInterface(new AndroidtoJs(), "doreact");   //向页面注入JS对象
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The cookie saved under ixrevan_cookie in SharedPref is the one attached to the page URL.
        final String cookie = SharedPref.getInstance(this).getString("ixrevan_cookie", "");
        setCookie(cookie, webUrl);
        mWebView.loadUrl(webUrl);

    }


    /**
     * 同步 webView 的 cookie
     */
    @SuppressWarnings("deprecation")
    private void setCookie(String cookies, String url) {
        // Session cookies are cleared first, so only the stored cookie is set for this URL; flush
        // on Lollipop and later, or CookieSyncManager before it, pushes the change to storage.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookies);
    }


    @Override
    public void onClick(View v) {
        // Guards against a click arriving when the close button was never found in the layout.
        if (cancelIv != null) {
            if (v.getId() == cancelIv.getId()) {
                finish();
            }
        }

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and finishes at once, so the page's own history is not walked
        // back.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            rlParent.removeView(mWebView);
            mWebView.destroy();
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.msg("FloatWeb onResume");
        // Null only after onRenderProcessGone dropped the view; on the first resume after create,
        // the layout's view is still present and nothing is rebuilt.
        if (mWebView == null) {
            mWebView = new WebView(that);
            if (params != null) {
                mWebView.setLayoutParams(params);
            }
            // Reuses the layout id so findViewById and any layout rules that refer to it still
            // resolve.
            mWebView.setId(R.id.lb_content_wv);
            // Index 0 draws the new view beneath rlParent's other children.
            rlParent.addView(mWebView, 0, params);
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(webChromeClient);
            initWebViewSettings();
        }
    }

    public class AndroidtoJs {

        //定义JS需要调用的方法
        @JavascriptInterface
        public void phone(String phoneNum) {    //拨打电话
            call(phoneNum);
        }

        @JavascriptInterface
        public void qq(String qq) {    //qq
            callqq(qq);
        }

        @JavascriptInterface
        public void closeWebview() {    //关闭浮层
            finish();

        }

        @JavascriptInterface
        public void goPay(String url) {
            //跳转到支付界面
            if (TextUtils.isEmpty(url)) {
                T.showShort(that, "支付数据有误！");
                return;
            }
            Logger.msg("-------------------goPay,url =" + url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            that.startActivity(intent);
        }

        @JavascriptInterface
        public void paySuccess(String payMoney, String payMethod) {
            //支付结果
            Logger.msg("paySuccess,payMoney =" + payMoney + ",payMethod =" + payMethod);
            Response response = new Response();
            // The amount and method arrive as strings from the page and are forwarded unchanged in
            // a success Response.
            response.setCode(Constants.RESULT_CODE_SUCCESS);
            response.setPayMoney(payMoney);
            response.setPayMethod(payMethod);
            XQSDK.getInstance().onPayResult(response);

        }
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    private void call(String phoneNum) {
        // ACTION_DIAL only fills in the dialer, so the user still places the call and no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        that.startActivity(intent);
    }


    private void callqq(String qq) {
        // Builds a chat URI with the given number as uin and hands it to AppHelper.startView, as
        // is done for external links.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;//uin是发送过去的qq号码
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.startView(that, intent);
    }

    @Override
    public boolean changeSystemUi() {
        return false;
    }

}
