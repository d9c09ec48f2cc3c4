/*
 * Collects the user's name and an ID card number before phone linking. On the next button, the
 * card number is checked for exactly 18 characters and then the name is checked for being
 * non-empty. A BindPhoneStepOneView built from both values is then pushed onto the host activity's
 * view stack, passing the listeners and login result through. The back icon pops this view, and
 * the close icon finishes the activity.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.T;

import java.util.List;

public class BindPhoneVerifyPersonView extends BaseView {
    private Button lb_bindphone_next;
    private ImageView lb_security_back, ixrevan_iv_close;
    /**
     * Host activity, cast to BaseActivity for view-stack pushes and pops and for finishing, and
     * passed on to the next step.
     */
    private Activity acontext;
    private Activity that;
    private BindPhoneStepOneView.GetNumberAsyTask getNumberAsyTask;
    private BindPhoneStepOneView.BindPhoneAsyTask bindPhoneAsyTask;
    private EditText ixrevan_et_name, ixrevan_et_numcode;
    /**
     * Not used here; handed unchanged to BindPhoneStepOneView so later steps can report the login
     * result.
     */
    private List<IGBSDKListener> mlisteners;
    private LoginResult loginCallBack;
    private TextView ixrevan_left_title;

    /**
     * <p>
     * 构造方法 及时初始化ui，数据
     *
     * @param acontext
     */
    public BindPhoneVerifyPersonView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners, LoginResult loginCallBack) {
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;
        this.loginCallBack = loginCallBack;
        this.inflater = (LayoutInflater) acontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.content_view = inflater.inflate(
                R.layout.ixrevan_bindphone_verify_person, null);
        initUI();
        // 初始化数据
        initData();
    }

    private void initData() {
        ixrevan_left_title.setText("关联手机");


    }

    private void initUI() {
        lb_security_back = (ImageView) content_view
                .findViewById(R.id.lb_security_back);
        ixrevan_iv_close = (ImageView) content_view
                .findViewById(R.id.ixrevan_iv_close);
        ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
        ixrevan_et_name = (EditText) content_view.findViewById(R.id.ixrevan_et_name);
        ixrevan_et_numcode = (EditText) content_view.findViewById(R.id.ixrevan_et_numcode);
        lb_bindphone_next = (Button) content_view.findViewById(R.id.lb_bindphone_next);
        lb_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
        lb_bindphone_next.setOnClickListener(this);

        ixrevan_et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button's look reflects only the name field: one raw character makes it dark.
                // The card-number field does not affect the style.
                if (s.toString().length() > 0) {
                    lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_dark_button_selector);
                } else {
                    lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 得到显示View
     */
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {
        if (lb_security_back != null && lb_security_back.getId() == v.getId()) {
            ((BaseActivity) acontext).popViewFromStack();
        }
        if (lb_bindphone_next != null && lb_bindphone_next.getId() == v.getId()) {
            String name = ixrevan_et_name.getText().toString().trim();
            String cardId = ixrevan_et_numcode.getText().toString().trim();
            // Checked on trimmed text before the name, so a 17-character number with an empty name
            // shows only the card-number message.
            if (cardId.length() != 18) {
                T.showShort(that, "请输入正确的身份证号");
                return;
            }
            // TextUtils.isEmpty already covers the zero-length case after trimming; a name of only
            // spaces trims to "" and is rejected.
            if (TextUtils.isEmpty(name) || name.length() == 0) {
                T.showShort(that, "请输入您的姓名");
                return;
            }
            ((BaseActivity) acontext).pushView2Stack(new BindPhoneStepOneView(acontext, that, mlisteners, loginCallBack, name, cardId).getContentView());

        }
        // Unlike the close icon in the password step, this one finishes without calling any
        // listener with the login result.
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == v.getId()) {
            ((BaseActivity) acontext).finish();
        }

    }

}
