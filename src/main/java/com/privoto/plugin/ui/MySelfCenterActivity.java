/*
 * Hosts the screens opened from the personal center. With no action extra it shows
 * FloatSelfCenterView built with the isbind extra. With action popBindPhoneTip it shows
 * UnBindPhoneView.
 */
package com.privoto.plugin.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.view.FloatSelfCenterView;
import com.privoto.plugin.view.UnBindPhoneView;

import java.util.List;

public class MySelfCenterActivity extends BaseActivity {   //我的界面的各个点击之后的界面

    public static List<IGBSDKListener> mlisteners;
    private String isbind = "";
    private String action = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isbind = getIntent().getStringExtra("isbind");
        action = getIntent().getStringExtra("action");
        if (TextUtils.isEmpty(action)) {   //action为空
            pushView2Stack(new FloatSelfCenterView(this, that, mlisteners, isbind).getContentView());
        } else {
            // Any other non-empty action pushes nothing, so the view stack stays empty.
            if (action.equals("popBindPhoneTip")) {    //如果activity需要弹出未绑定手机界面
                pushView2Stack(new UnBindPhoneView(this, that, mlisteners).getContentView());
            }
        }


    }


    @Override
    public void onBackPressed() {
        // Back pops one view at a time and finishes only when the last view would be popped; the
        // default back handling is never called.
        popViewFromStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
