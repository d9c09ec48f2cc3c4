/*
 * Builds a confirmation panel that either exits the SDK or logs the current account out, depending
 * on the isFrom string given at construction. The constructor inflates the layout, then initUI
 * binds the widgets, then initData sets the texts and click handlers. initUI must run first, or
 * initData would work on null fields. Confirming finishes the hosting activity and reports a
 * success Response to every registered listener. The close icon pops this panel off the activity's
 * view stack instead.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.utils.T;

import java.util.List;

/**
 * 注销确认界面
 */
public class LogoutConfirmView extends BaseView {

    /**
     * The hosting activity owns the view stack and is cast in the handlers; "that" serves only as
     * the context for the toast messages.
     */
    public Activity acontext;
    public Activity that;
    /**
     * Every listener in this list is called once per confirm click, in list order.
     */
    private List<IGBSDKListener> mlisteners;
    private TextView ixrevan_logout_tip;
    private Button lb_btn_logout;
    private ImageView ixrevan_iv_close;
    /**
     * Exactly "exit" selects exit mode and any other value selects logout mode; equals is called
     * on it, so it must not be null.
     */
    private String isFrom = "";

    public LogoutConfirmView(Activity activity, Activity that, List<IGBSDKListener> listeners, String isFrom) {
        this.acontext = activity;
        this.that = that;
        this.mlisteners = listeners;
        this.isFrom = isFrom;
        // inflater and content_view are inherited from BaseView; the layout is inflated with no
        // parent, so whoever pushes it supplies the layout params.
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_logout_bindphone, null);
        initUI();
        initData();
    }

    private void initData() {
        if (isFrom.equals("exit")) {
            ixrevan_logout_tip.setText("即将退出账号!");
            lb_btn_logout.setText("确认退出");
        } else {
            ixrevan_logout_tip.setText("即将注销账号!");
            lb_btn_logout.setText("确认注销");
        }
        // 点击确认注销
        lb_btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SDK manager is recycled before the listeners' onExit run, and the toast
                // shows before the activity finishes.
                if (isFrom.equals("exit")) {
                    GBSDKManager.getInstance().recycle();
                    Response res = new Response();
                    res.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
                    res.setMsg("退出成功");
                    T.showShort(that, "退出成功");
                    for (IGBSDKListener mlistener : mlisteners) {
                        mlistener.onExit(res);
                    }
                    ((BaseActivity) (acontext)).finish();
                } else {
                    // Cached data is cleared before any onLogout call. This branch casts the host
                    // to MySelfCenterActivity, so it needs that host activity, not just any
                    // BaseActivity.
                    Cache.getInstance().removeCache();
                    Response res = new Response();
                    res.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
                    res.setMsg("注销账号");
                    for (IGBSDKListener mlistener : mlisteners) {
                        mlistener.onLogout(res);
                    }
                    T.showShort(that, "注销成功");
                    ((MySelfCenterActivity) acontext).finish();
                    // The floating view is removed only after the activity has finished and the
                    // listeners have run.
                    GBSDKManager.getInstance().removeFloatView();
                }

            }
        });
        // 关闭
        ixrevan_iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) (acontext)).popViewFromStack();
            }
        });
    }

    private void initUI() {
        ixrevan_logout_tip = (TextView) content_view.findViewById(R.id.ixrevan_logout_tip);
        lb_btn_logout = (Button) content_view.findViewById(R.id.lb_btn_logout);
        ixrevan_iv_close = (ImageView) content_view.findViewById(R.id.ixrevan_iv_close);
    }

    /**
     * Left empty because the anonymous listeners set in initData handle every click on this panel.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public View getContentView() {
        return content_view;
    }
}
