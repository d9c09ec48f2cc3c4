/*
 * Shows the phone-link success screen. It colours the first occurrence of "手机号" in the layout's
 * tip text orange, and its single button finishes the host activity.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.BaseActivity;

import java.util.List;

public class BindPhoneSuccessView extends BaseView {
    private Button lb_bindphone_next;
    /**
     * Used for inflation and cast to BaseActivity to finish when the button is tapped.
     */
    private Activity acontext;
    private Activity that;
    private List<IGBSDKListener> mlisteners;
    private TextView ixrevan_tip;

    /**
     * <p>
     * 构造方法 及时初始化ui，数据
     *
     * @param acontext
     */
    public BindPhoneSuccessView(Activity acontext, Activity that) {
        this.acontext = acontext;
        this.that = that;
        this.inflater = (LayoutInflater) acontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.content_view = inflater.inflate(
                R.layout.ixrevan_bindphone_success, null);
        initUI();
        // 初始化数据
        initData();
    }

    private void initUI() {
        lb_bindphone_next = (Button) content_view
                .findViewById(R.id.lb_bindphone_next);
        ixrevan_tip = (TextView) content_view.findViewById(R.id.ixrevan_tip);
        lb_bindphone_next.setOnClickListener(this);
        String msg = ixrevan_tip.getText().toString();
        SpannableString sp = new SpannableString(msg);
        // The span runs from the first index of the word for the word's length; if the word starts
        // at index 4, characters 4 to 6 are coloured. EXCLUSIVE_EXCLUSIVE keeps the colour from
        // spreading to text inserted at either edge.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), msg.indexOf("手机号"), msg.indexOf("手机号") + "手机号".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ixrevan_tip.setText(sp);
    }

    private void initData() {
    }

    /**
     * 得到显示View
     */
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {


        // Finishes the host activity directly, closing every view on its stack instead of popping
        // back.
        if (lb_bindphone_next != null && lb_bindphone_next.getId() == v.getId()) {
           ((BaseActivity)acontext).finish();
        }
    }

}
