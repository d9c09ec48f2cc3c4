/*
 * Shows the payment error screen. It is set up through static fields that the caller sets before
 * launch, plus the "grandid" intent extra, which becomes the view's grant id. A back press with
 * one view left starts the view's unlock task instead of closing.
 */
package com.privoto.plugin.ui;

import android.content.Intent;
import android.os.Bundle;

import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.view.PayErrorView;

import java.util.List;

public class PayErrorActivity extends BaseActivity{
    public static List<IGBSDKListener> mlisteners;
    public static PayErrorView.OnBackToGameListener onBackToGameListener;
    private PayErrorView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorView = new PayErrorView(this, that, mlisteners);
        Intent intent = getIntent();
        // The extra key is spelled "grandid", so the sender must use that exact key; a missing
        // extra leaves the grant id null.
        String grant = intent.getStringExtra("grandid");
        errorView.setOnBackToGameListener(onBackToGameListener);
        errorView.setGrant_id(grant);
        pushView2Stack(errorView.getContentView());
    }

    @Override
    public void onBackPressed() {
        if (mStackView.size() > 1) {
            popViewFromStack();
        } else {
            // Back to the pay screen: the coupon that the unpaid order locked is unlocked first.
            errorView.new UnlockCardAsyTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
