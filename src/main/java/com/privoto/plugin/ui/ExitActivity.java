/*
 * Exit screen that picks its logout view from the cached user when created. With no stored phone
 * number it shows the unbind view, otherwise the confirm view, and both receive the static
 * listener list and the "exit" tag. With no cached user it shows a short message and finishes at
 * once.
 */
package com.privoto.plugin.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.view.LogoutConfirmView;
import com.privoto.plugin.view.LogoutUnbindView;

import java.util.List;

public class ExitActivity extends BaseActivity {    //退出界面
    /**
     * Read in onCreate and passed straight into the logout views, so it must be assigned before
     * this activity is launched.
     */
    public static List<IGBSDKListener> mlisteners;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Cache cache = Cache.getInstance();
        if (cache.getCache() != null) {
            if (TextUtils.isEmpty(cache.getCache().getPhone())) {
                pushView2Stack(new LogoutUnbindView(this, that, mlisteners, "exit").getContentView());
            } else {
                pushView2Stack(new LogoutConfirmView(this, that, mlisteners, "exit").getContentView());
            }
        } else {
            T.showShort(that, "没有用户信息");
            finish();
        }
    }


    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
