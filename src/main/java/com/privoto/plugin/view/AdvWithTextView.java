package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.component.CornersWebView;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.TimeClock;

import java.util.Map;

/**
 * Ad popup with a title, HTML content, an optional "details" button and a close control that
 * either closes on tap or runs on a timer.
 */
public class AdvWithTextView extends BaseView {
    private Activity act;
    private Activity that;
    private TextView ixrevan_advtitle;
    private TextView ixrevan_advdetail;
    private TextView floatClose;
    private Map<String,Object> dataMap;
    private CornersWebView webView;

    public AdvWithTextView(Activity activity, Activity that, Map<String,Object> data){
        this.act = activity;
        this.that = that;
        this.dataMap = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_float_adtwithtext, null);

        initUI();
        initData();
    }

    private void initUI() {
        ixrevan_advtitle = content_view.findViewById(R.id.ixrevan_advtitle);
        ixrevan_advdetail = content_view.findViewById(R.id.ixrevan_advdetail);
        floatClose = content_view.findViewById(R.id.ixrevan_advtime);
        webView = content_view.findViewById(R.id.ixrevan_web);

        // String.valueOf turns a missing key into "null", so any value other than "2" hides the
        // details button.
        String hasdetail = String.valueOf(dataMap.get("has_detail"));
        if(hasdetail.equals("2")) ixrevan_advdetail.setOnClickListener(this);
        else {//隐藏查看详情按钮
            LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) webView.getLayoutParams();
            // Margins are in pixels. They replace the space the hidden details button took, below
            // the web content.
            ll2.setMargins(23, 13, 23, 39);
            webView.setLayoutParams(ll2);
            ixrevan_advdetail.setVisibility(View.GONE);
        }

        floatClose.setOnClickListener(this);
    }

    private void initData() {
        String title = String.valueOf(dataMap.get("title"));
        String content = String.valueOf(dataMap.get("content"));
        String close_type = String.valueOf(dataMap.get("close_type"));
        // Missing keys read as "null"; a close_time that is not a number of seconds (missing,
        // for example) gets the manual close, as close_type "1" does.
        String close_time = String.valueOf(dataMap.get("close_time"));

        ixrevan_advtitle.setText(title);
        if(close_type.equals("1") || !close_time.matches("\\d+(\\.\\d+)?")){//手动关闭
            floatClose.setText("关闭");
        }else{//过期时间
            // close_time is in seconds. For example 5 becomes 5000 ms and 2.5 becomes 2500 ms, with
            // a 1000 ms interval. It is kept in a static field so the close click can cancel it.
            LoginActivity.timeClock =  new TimeClock(floatClose,(long) (Double.parseDouble(close_time)*1000),1000);
            LoginActivity.timeClock.start();
        }

        // Loaded as data, not as a data: URL, so a "#" or "%" in the HTML (CSS colours, for
        // example) does not cut or garble it.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {
        if(ixrevan_advdetail != null && ixrevan_advdetail.getId() == v.getId()){//查看详情
            String url = String.valueOf(dataMap.get("detail_url"));
            FloatWebView floatWebView = new FloatWebView(act,that,null,url,"",false);
            ((BaseActivity)act).pushSingleView(floatWebView.getContentView());
        }
        if(floatClose != null && floatClose.getId() == v.getId()){
            // The timer is cancelled before the listener fires, so it does not keep running after
            // the popup is dismissed.
            if(LoginActivity.timeClock != null) LoginActivity.timeClock.cancel();
            if(LoginActivity.launchViewListener != null) {
                LoginActivity.launchViewListener.onSuccess();
            }
        }
    }
}
