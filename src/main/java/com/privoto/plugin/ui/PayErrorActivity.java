package com.privoto.plugin.ui;

import android.content.Intent;
import android.os.Bundle;

import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.view.PayErrorView;

import java.util.List;

public class PayErrorActivity extends BaseActivity{
    public static List<IGBSDKListener> mlisteners;
    public static PayErrorView.OnBackToGameListener onBackToGameListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PayErrorView errorView = new PayErrorView(this, that, mlisteners);
        Intent intent = getIntent();
        String grant = intent.getStringExtra("grandid");
        errorView.setOnBackToGameListener(onBackToGameListener);
        errorView.setGrant_id(grant);
        pushView2Stack(errorView.getContentView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
