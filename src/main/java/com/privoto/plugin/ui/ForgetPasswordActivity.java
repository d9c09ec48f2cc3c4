/*
 * Hosts the forgot-password flow: on create it pushes one ForgetPasswordView, built with the
 * static listener list assigned before launch, onto the base view stack.
 */
package com.privoto.plugin.ui;

import android.os.Bundle;

import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.view.ForgetPasswordView;

import java.util.List;

public class ForgetPasswordActivity extends BaseActivity {   //忘记密码，获取验证码界面过后的界面
    public static List<IGBSDKListener> listeners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pushView2Stack(new ForgetPasswordView(this, that, listeners).getContentView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
