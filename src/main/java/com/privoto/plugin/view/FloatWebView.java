/*
 * Shows a URL in a rounded WebView page with a title bar. The constructor appends query parameters
 * to the URL, sets up link, SSL, progress and cookie handling, exposes a JavaScript bridge named
 * "doreact", and then loads the page. Link clicks stay in the WebView only when they point at the
 * starting URL's host: tel links are swallowed, links with the "tencent" prefix become a chat
 * intent, and other hosts go to the system. Through the bridge, page scripts can open the dialer
 * or a chat, call AppHelper.openWeixin, and read the cached uid and game id.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.CornersWebView;
import com.privoto.plugin.component.LoadingUtil;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.SharedPref;

import java.util.List;
import java.util.Random;

/**
 * webview
 */
public class FloatWebView extends BaseView {
    private CornersWebView wv;
    private TextView titleTv;
    private ImageView goBackIv;
    private ImageView cancelIv;
    private String mUrl;
    private String title;
    /**
     * When true, back and close finish the whole hosting activity; when false, they only pop this
     * view from the BaseActivity stack.
     */
    private boolean isAuth;

    private Activity acontext;
    private Activity that;
    private List<IGBSDKListener> mlisteners;

    /**
     * mUrl must be assigned before initUI, which rewrites it, uses its host for link filtering,
     * and loads it.
     */
    public FloatWebView(Activity context, Activity that, List<IGBSDKListener> listener, String url, String title, boolean isAuth) {
        this.acontext = context;
        this.that = that;
        this.mlisteners = listener;
        this.mUrl = url;
        this.title = title;
        this.isAuth = isAuth;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_float_web, null);
        initUI();
        initData();
    }


    /**
     * 初始化UI
     */
    private void initUI() {
        //适配URL地址行屏
        String separator = mUrl != null && mUrl.contains("?") ? "&" : "?";
        if (that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The random value varies from one construction to the next, so the URL usually
            // differs between loads.
            mUrl = mUrl + separator + "modality=0&random=" + new Random().nextInt() * 10000;
        } else {
            mUrl = mUrl + separator + "modality=0&random=" + new Random().nextInt() * 10000;
        }

        //实例化Web
        wv = content_view.findViewById(R.id.lb_content_wv);
        //实例化返回按钮
        goBackIv = content_view.findViewById(R.id.lb_security_back);
        //实例化取消按钮
        cancelIv = content_view.findViewById(R.id.ixrevan_iv_close);
        //设置标题文字
        titleTv = content_view.findViewById(R.id.ixrevan_left_title);
        titleTv.setText(title);

        //设置监听
        goBackIv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);

        //配置Web参数
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading cancels tel: navigation; dialing is reached only
                // through the phone() bridge method.
                if (url.startsWith("tel:")) {
                    return true;
                } else if (url.startsWith("tencent")) {
                    Log.e("TAG", "shouldOverrideUrlLoading: " + url);
                    // The number is the text between "uin=" and the next "&": a link whose tail is
                    // "uin=12345&k=v" yields 12345 for the chat URI.
                    if (url.contains("uin=")) {
                        String[] tencents = url.split("uin=");
                        if (tencents.length > 1) {
                            String qqNum = tencents[1].split("&")[0];
                            String uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setAction(Intent.ACTION_VIEW);
                            AppHelper.startView(that, intent);
                        }
                    }

                    // Links with this prefix are always consumed, even without "uin=", so the
                    // WebView never tries to load them.
                    return true;
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                    //其他站点的链接交给系统打开，不在带JS对象的页面里加载
                    AppHelper.startView(that, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                // Same-host links are loaded explicitly and true is returned, which keeps the
                // navigation inside this WebView.
                view.loadUrl(url);
                return true;

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /**
             * SSL证书异常时取消加载
             * @param view
             * @param handler
             * @param error
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();
            }
        });

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(false);
        // With the app cache off and LOAD_NO_CACHE set, every load goes to the network rather than
        // a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // showLoading is called on every progress update below 100, and hideLoading once
                // progress reaches 100.
                if (progress >= 100) {
                    LoadingUtil.hideLoading();
                } else {
                    LoadingUtil.showLoading(that);
                }
            }
        });
        //添加Js互动
        wv.addJavascriptInterface(new AndroidtoJs(), "doreact");

        // The stored cookie string (empty by default) is set for the final URL, query included,
        // before loadUrl, so the first request can carry it.
        String cookie = SharedPref.getInstance(acontext).getString("ixrevan_cookie", "");
        setCookie(cookie, mUrl);
        Log.e("TAG", "initUI: " + mUrl);
        wv.loadUrl(mUrl);
    }

    /**
     * Session cookies are cleared before the new cookie is set. On Lollipop and later, removal
     * runs with a null callback and is followed by flush; older versions use
     * CookieSyncManager.sync.
     */
    private void setCookie(String cookies, String url) {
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

    /**
     * 获取当前contentview
     *
     * @return
     */
    public View getContentView() {
        return content_view;
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Back first walks the WebView history; only when there is no earlier page does it leave,
        // using the same isAuth rule as close.
        if (goBackIv != null && view.getId() == goBackIv.getId()) {
            if (wv.canGoBack()) {
                wv.goBack();

            } else {
                BaseActivity mActivity = (BaseActivity) acontext;
                if (isAuth) {
                    mActivity.finish();
                } else {
                    mActivity.popViewFromStack();
                }

            }
        }

        // Close ignores WebView history and leaves at once.
        if (cancelIv != null && view.getId() == cancelIv.getId()) {
            BaseActivity mActivity = (BaseActivity) acontext;
            if (isAuth) {
                mActivity.finish();
            } else {
                mActivity.popViewFromStack();
            }

        }

    }

    private void call(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));//打开拨号界面并填入号码
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        that.startActivity(intent);
    }


    private void callqq(String tel) {
        // Builds the same chat URI as the link handler, but with FLAG_ACTIVITY_NEW_TASK instead of
        // FLAG_ACTIVITY_CLEAR_TOP.
        String uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + tel;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.startView(that, intent);
    }

    /**
     * Empty; all setup happens in initUI.
     */
    private void initData() {
    }

    /**
     * js交互
     */
    public class AndroidtoJs {
        @JavascriptInterface
        public void phone(String tel) {
            call(tel);
        }

        @JavascriptInterface
        public void qq(String qq) {
            callqq(qq);
        }

        @JavascriptInterface
        public void openWeixin() {
            AppHelper.openWeixin(that);
        }

        @JavascriptInterface
        public String getUid() {
            // Returns the cached uid as is, so scripts may receive an empty value before login
            // data is cached.
            return Cache.getInstance().getCache().getUid();
        }

        @JavascriptInterface
        public String getGameId() {
            return Cache.getInstance().getGameid();
        }
        /**
         * Returns the same cached game id as getGameId.
         */
        @JavascriptInterface
        public String getNewGameId() {
            return Cache.getInstance().getGameid();
        }
    }
}
