/*
 * Shows a verification web page and lets its script talk back to the app. The constructor zeroes
 * LoginActivity.auth. initUI then adds query parameters to the url, sets up the page clients and
 * settings, and registers the script bridge. It copies the saved cookie onto the url and loads the
 * page. onPageStarted records each page's url. The bridge's getters answer only while that page
 * shares host and scheme with the loaded url; closeWebview sets auth to -1 and finishes the
 * activity.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.CornersWebView;
import com.privoto.plugin.component.LoadingUtil;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.SharedPref;

import java.util.Random;

/**
 *
 * @Description: 实名webview
 */
public class AuthWebView extends BaseView {

    private Activity that;
    private Activity acontext;
    private CornersWebView webView;
    private String url;
    /**
     * Written on the UI thread by onPageStarted and read by bridge calls, which WebView runs on
     * another thread, hence volatile.
     */
    private volatile String currentUrl;


    public AuthWebView(Activity act, Activity that, String url_) {
        acontext = act;
        this.that = that;
        this.url = url_;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_auth_web, null);
        LoginActivity.auth = 0;
        initUI();
        initData();
    }



    private void initUI() {
        //拼装请求参数
        int orientation = that.getResources().getConfiguration().orientation;
        String separator = url != null && url.contains("?") ? "&" : "?";
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The query is appended with "&" when the given url already carries one, else with
            // "?". The random value gives each load a different URL.
            url = url + separator + "modality=0&random=" + (new Random()).nextInt() * 10000;
        } else {
            url = url + separator + "modality=0&random=" + (new Random()).nextInt() * 10000;
        }
        webView = content_view.findViewById(R.id.lb_content_wv);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links are swallowed so they open nothing; every other link loads in this
                // same view rather than leaving it.
                if (url.startsWith("tel:")) {//拦截拨打电话链接
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }
        });

        WebSettings webSettings = webView.getSettings();
        // 设置支持Js调用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        // Caching is off so each load goes to the network.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page text is drawn at 90 percent of its normal size.
        webSettings.setTextZoom(90);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the loading overlay is shown on each progress step. At 100 it is
                // hidden, and every html element gets overflow scroll so the page can scroll
                // inside the view.
                if (newProgress >= 100) {
                    LoadingUtil.hideLoading();//结束加载，释放弹窗
                    view.evaluateJavascript("document.querySelectorAll('html').forEach((element) => { element.style.overflow='scroll'; });", null);
                } else {
                    LoadingUtil.showLoading(that);// 显示进度条，开始加载
                }
            }
        });
        // Page script reaches the bridge methods as doreact.closeWebview(), doreact.getUid() and
        // so on.
        webView.addJavascriptInterface(new AndroidtoJs(),"doreact");//添加js监听 这样html就能调用客户端
        // The saved cookie string is set for the final url, including the added query, before
        // loading; it is empty if none was stored.
        String cookies = SharedPref.getInstance(acontext).getString("ixrevan_cookie", "");
        setCookie(cookies,url);
        webView.loadUrl(url);
    }

    private void setCookie(String cookiesvalue, String url) {
        //同步cookie
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Session cookies are cleared first on both API paths, so old session cookies from
            // earlier pages are not sent along with the one set below.
            cookieManager.removeSessionCookies(null); //移除旧的
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();    //移除
            CookieSyncManager.getInstance().sync();    //强制同步刷新
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookiesvalue);    //为url设置cookie

    }

    @Override
    public View getContentView() {
        return content_view;
    }

    private void initData() {
    }

    private boolean isOwnPage() {
        String current = currentUrl;
        // If no page has started yet, or there is no url, the check finds no match.
        if (current == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri base = Uri.parse(url);
        // Only host and scheme are compared, ignoring case; port, path and query are not checked.
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 自定义js调用客户端 方法
     *
     */
    public class AndroidtoJs {
        //定义JS需要调用的方法 被JS调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public void closeWebview() {
            LoginActivity.auth = -1;
            ((BaseActivity) acontext).finish();
        }

        @JavascriptInterface
        public String getUid() {
            // Each getter returns null to script from any page whose host or scheme differs from
            // the loaded url.
            if (!isOwnPage()) {
                return null;
            }
            String uid = Cache.getInstance().getCache().getUid();
            Logger.msg("AuthWebView getUid =" + uid);
            return uid;
        }

        @JavascriptInterface
        public String getGameId() {
            if (!isOwnPage()) {
                return null;
            }
            String gameid = Cache.getInstance().getGameid();
            Logger.msg("AuthWebView getGameId =" + gameid);
            return gameid;
        }

        @JavascriptInterface
        public String getNewGameId() {
            if (!isOwnPage()) {
                return null;
            }
            // Returns the same cached game id as getGameId.
            String gameid = Cache.getInstance().getGameid();
            Logger.msg("AuthWebView getNewGameId =" + gameid);
            return gameid;
        }
    }


}
