/*
 * Builds a full-page WebView from the activity layout, loads the URL from the intent and copies
 * page titles into the header. The Chrome client drives the shared loading indicator from page
 * progress. onDestroy hides the indicator and tears the WebView down, so neither outlives the
 * activity.
 */
package com.privoto.plugin.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.component.LoadingUtil;
import com.privoto.plugin.utils.Logger;

/**
 * Customer-service ("客服") page opened by GBSDKManager.showKefuActivity: shows the extra
 * "targetUrl" in a WebView. Back goes back in the page history, then closes; the close icon closes.
 */
public class WebKefuActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private ImageView closeIv;
    private TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_kefu);
        // A missing or empty targetUrl leaves the page blank rather than failing, because the load
        // is skipped at the end of onCreate.
        String targetUrl = getIntent().getStringExtra("targetUrl");
        Logger.msg("WebKefuActivity targetUrl =" + targetUrl);
        mWebView = (WebView) findViewById(R.id.webview);
        closeIv = (ImageView) findViewById(R.id.ixrevan_iv_close);
        titleTv = (TextView) findViewById(R.id.ixrevan_left_title);
        // This fixed title stays until the page reports its own; an empty page title keeps it.
        titleTv.setText("客服");
        closeIv.setOnClickListener(this);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    titleTv.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Every update below 100 calls showLoading again, so LoadingUtil receives repeated
                // show calls during a single load.
                if (newProgress >= 100) {
                    LoadingUtil.hideLoading();
                } else {
                    LoadingUtil.showLoading(that);
                }
            }
        });
        if (!TextUtils.isEmpty(targetUrl)) {
            mWebView.loadUrl(targetUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeIv.getId()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mWebView is checked because onDestroy sets it to null; once no history is left, back
        // falls through and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        LoadingUtil.hideLoading();
        if (mWebView != null) {
            // The view is detached from its parent before destroy, so the layout stops holding a
            // destroyed WebView.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean changeSystemUi() {
        return false;
    }
}
