/*
 * Shows the card payment screen by stacking a PayCardView built from the static listener list, the
 * argument "2" and three empty strings.
 */
package com.privoto.plugin.ui;

import android.os.Bundle;

import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.view.PayCardView;

import java.util.List;

public class PayCardActivity extends BaseActivity {

    /**
     * Assigned by the caller before launch, since onCreate passes it on as it is.
     */
    public static List<IGBSDKListener> mlisteners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PayCardView contentView = new PayCardView(this, that, mlisteners, "2", "", "", "");

        pushView2Stack(contentView.getContentView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
