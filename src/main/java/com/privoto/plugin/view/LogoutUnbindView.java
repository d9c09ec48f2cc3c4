/*
 * Shows the logout or exit confirmation panel for an account with no bound phone number, offering
 * a jump to phone binding as a third choice. As in the confirm panel, construction inflates the
 * layout, then initUI binds the widgets before initData reads them. Confirming reports a success
 * Response to each registered listener, finishes the host activity, and in logout mode also clears
 * the cache and removes the floating view. The bind button pushes a new BindPhoneVerifyPersonView
 * onto the host's view stack. The close icon pops the current view.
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
import com.privoto.plugin.utils.T;

import java.util.List;

/**
 * 注销，未绑定手机号界面
 */
public class LogoutUnbindView extends BaseView {

    /**
     * Cast to BaseActivity in every handler, so the host must provide the view stack methods.
     */
    public Activity acontext;
    public Activity that;
    private List<IGBSDKListener> mlisteners;
    private TextView ixrevan_logout_tip;
    private Button ixrevan_logout_btn;
    private Button ixrevan_bind_phone_btn;
    private ImageView ixrevan_iv_close;
    /**
     * Matching is exact and case sensitive: only "exit" gives exit mode. Null would throw once
     * initData calls equals.
     */
    private String isFrom = "";

    public LogoutUnbindView(Activity activity, Activity that, List<IGBSDKListener> listeners, String isFrom) {
        this.acontext = activity;
        this.that = that;
        this.mlisteners = listeners;
        this.isFrom = isFrom;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_logout_unbindphone, null);
        initUI();
        initData();
    }

    private void initData() {
        if (isFrom.equals("exit")) {
            ixrevan_logout_tip.setText("即将退出账号!");
            ixrevan_logout_btn.setText("确认退出");
        } else {
            ixrevan_logout_tip.setText("即将注销账号!");
            ixrevan_logout_btn.setText("确认注销");
        }
        // 点击确认注销
        ixrevan_logout_btn.setOnClickListener(new View.OnClickListener() {
            // Exit mode recycles the SDK manager and calls onExit. The other mode clears the
            // cache, calls onLogout and removes the floating view after finish. Both modes send
            // the success code.
            @Override
            public void onClick(View view) {
                if (isFrom.equals("exit")) {
                    GBSDKManager.getInstance().recycle();
                    Response res = new Response();
                    res.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
                    res.setMsg("退出成功");
                    T.showShort(that, "退出成功");
                    for (IGBSDKListener mlistener : mlisteners) {
                        mlistener.onExit(res);
                    }
                    ((BaseActivity) acontext).finish();
                } else {
                    // Cleared before the listeners run, so onLogout handlers run after the cache
                    // has been emptied.
                    Cache.getInstance().removeCache();
                    Response res = new Response();
                    res.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
                    res.setMsg("注销账号");
                    for (IGBSDKListener mlistener : mlisteners) {
                        mlistener.onLogout(res);
                    }
                    T.showShort(that, "注销成功");
                    ((BaseActivity) acontext).finish();
                    GBSDKManager.getInstance().removeFloatView();
                }

            }
        });
        // 跳转到绑定手机界面
        ixrevan_bind_phone_btn.setOnClickListener(new View.OnClickListener() {
            // Builds the bind panel with the same host, toast context and listener list, passing
            // null as its last argument, and stacks it on top of this panel rather than replacing
            // it.
            @Override
            public void onClick(View v) {
                ((BaseActivity) acontext).pushView2Stack((new BindPhoneVerifyPersonView(acontext, that, mlisteners, null)).getContentView());
            }
        });
        // 关闭
        ixrevan_iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) acontext).popViewFromStack();
            }
        });
    }

    private void initUI() {
        ixrevan_logout_tip = (TextView) content_view.findViewById(R.id.ixrevan_logout_tip);
        ixrevan_logout_btn = (Button) content_view.findViewById(R.id.ixrevan_logout_btn);
        ixrevan_bind_phone_btn = (Button) content_view.findViewById(R.id.ixrevan_bind_phone_btn);
        ixrevan_iv_close = (ImageView) content_view.findViewById(R.id.ixrevan_iv_close);
    }

    /**
     * Left empty because the anonymous listeners set in initData handle the clicks on this panel's
     * buttons and close icon.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public View getContentView() {
        return content_view;
    }
}
