/*
 * Shows a verification-code screen that either checks a code for the cached phone number or passes
 * the typed text on, depending on the mode string given to the constructor. The constructor
 * inflates the layout, then initUI looks up and wires the widgets, then initData fills the title
 * and the masked phone. initData relies on the fields that initUI sets. Tapping the get-code text
 * starts a request task and a one-minute countdown together. Tapping next either runs a confirm
 * task or, in "resetAccount" mode, pushes the account view at once. When the server returns code
 * "0", the confirm task pushes the next view, chosen by the same mode, onto the host activity's
 * stack.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码&换绑手机
 * .
 */
public class ResetPassView extends BaseView {
    /**
     * Holds the latest get-code task. Each tap creates a new instance, because an AsyncTask can be
     * executed only once.
     */
    private GetNumberAsyTask getNumberAsyTask;
    private Activity acontext;
    /**
     * Mode string. It must not be null, because initData and onClick call equals on it.
     */
    private String mIsFrom = "";
    private ImageView ixrevan_iv_close;
    private ImageView lb_security_back;
    private ImageView lb_iv_input_delete;
    private EditText ixrevan_et_num;
    private Button lb_bindphone_next;
    private TextView ixrevan_left_title;
    private TextView lb_tv_phone;
    private TextView ixrevan_tv_getnum;
    private Activity that;
    private List<IGBSDKListener> mlisteners;
    private String phone = "";
    /**
     * 60000 ms in total with a tick every 1000 ms, so the get-code text counts down once a second
     * for one minute. start is only reached by tapping that text, and onTick makes it unclickable
     * while the count runs.
     */
    private TimeCount time = new TimeCount(60000, 1000); //构造CountDownTimer对象
    private ConfirmNumberAsyTask confirmNumberAsyTask;
    
    /**
     * 重置密码
     * 换绑手机
     * .
     */
    
    public ResetPassView(Activity acontext, Activity activity, List<IGBSDKListener> mlisteners, String isFrom) {
        this.acontext = acontext;
        this.that = activity;
        this.mlisteners = mlisteners;
        this.mIsFrom = isFrom;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_changephone_have, null);
        initUI();
        initData();
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        //重置密码
        if (mIsFrom.equals("resetpass")) {
            ixrevan_left_title.setText("重置密码");
        } else if (mIsFrom.equals("changephone")) { //换绑手机
            ixrevan_left_title.setText("换绑手机");
        } else if (mIsFrom.equals("resetPassAfterBindPhone")) {
            // "resetPassAfterBindPhone" hides both the close and back icons. That leaves only the
            // code request and the next button to act on.
            ixrevan_iv_close.setVisibility(View.GONE);
            lb_security_back.setVisibility(View.GONE);
            ixrevan_left_title.setText("重置密码");
        } else if (mIsFrom.equals("resetAccount")) { //设置账号
            ixrevan_left_title.setText("设置账号");
        }
        // A null cached phone leaves phone as "". The masking below shows that as "****", and the
        // code request sends it as the phone value.
        if (Cache.getInstance().getCache().getPhone() != null) {
            phone = Cache.getInstance().getCache().getPhone(); //获取手机号
        }
        // An 11-digit number keeps its first 3 and last 4 digits and shows as 3 digits, then
        // ****, then 4 digits. A shorter one keeps what it has of those parts ("" shows ****).
        String s = phone.substring(0, Math.min(3, phone.length()));
        String sub = "****";
        String s1 = phone.substring(Math.min(7, phone.length()), phone.length());
        lb_tv_phone.setText(s + sub + s1);
        
    }
    
    /**
     * 初始化UI
     */
    private void initUI() {
        // Each widget must exist in the inflated layout, because the listeners below and initData
        // use these fields without null checks.
        ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
        lb_tv_phone = (TextView) content_view.findViewById(R.id.lb_tv_phone);
        ixrevan_tv_getnum = (TextView) content_view.findViewById(R.id.ixrevan_tv_getnum);
        ixrevan_iv_close = (ImageView) content_view.findViewById(R.id.ixrevan_iv_close);
        lb_security_back = (ImageView) content_view.findViewById(R.id.lb_security_back);
        lb_iv_input_delete = (ImageView) content_view.findViewById(R.id.lb_iv_input_delete);
        ixrevan_et_num = (EditText) content_view.findViewById(R.id.ixrevan_et_num);
        lb_bindphone_next = (Button) content_view.findViewById(R.id.lb_bindphone_next);
        ixrevan_tv_getnum.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
        lb_security_back.setOnClickListener(this);
        lb_iv_input_delete.setOnClickListener(this);
        lb_bindphone_next.setOnClickListener(this);
        // Tracks whether the code field has text. Non-empty text shows the clear icon and gives
        // next the dark selector background. Empty text hides the icon and restores the plain
        // background.
        ixrevan_et_num.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    lb_iv_input_delete.setVisibility(View.VISIBLE);
                    lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_dark_button_selector);
                } else {
                    lb_iv_input_delete.setVisibility(View.GONE);
                    lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }
    
    @Override
    public View getContentView() {
        return content_view;
    }
    
    @Override
    public void onClick(View view) {
        // Each if compares the clicked id with one widget's id, so with distinct ids a click runs
        // at most one branch.
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == view.getId()) {
            if (acontext != null) {
                acontext.finish();
            }
        }
        // The cast requires the host activity to be a MySelfCenterActivity, and the pushes further
        // down need the same.
        if (lb_security_back != null && lb_security_back.getId() == view.getId()) {
            ((MySelfCenterActivity) acontext).popViewFromStack();
        }
        if (lb_iv_input_delete != null && lb_iv_input_delete.getId() == view.getId()) {
            ixrevan_et_num.setText("");
        }
        if (lb_bindphone_next != null && lb_bindphone_next.getId() == view.getId()) {
            // Trimmed only for this emptiness test, so "  " counts as empty and shows the prompt.
            // The confirm task later sends the field's text untrimmed.
            String s = ixrevan_et_num.getText().toString().trim();
            if (s.length() > 0) {
                // In this mode no server check is made; the trimmed text goes straight to
                // ResetAccountView.
                if (mIsFrom.equals("resetAccount")) {
                    ((MySelfCenterActivity) acontext)
                        .pushView2Stack(new ResetAccountView(acontext, that, mlisteners, s).getContentView());
                } else {
                    // The dialog stays up until the confirm task's onPostExecute dismisses it.
                    DialogUtil.showDialog(that, "校验验证码");
                    confirmNumber();
                }
            } else {
                T.showShort(that, "请输入验证码");
            }
        }
        if (ixrevan_tv_getnum != null && ixrevan_tv_getnum.getId() == view.getId()) {
            DialogUtil.showDialog(that, "获取验证码");
            getNumber(); //请求网络
            // The countdown starts on the tap itself, whatever the request later returns, so the
            // get-code text stays locked for the full minute.
            time.start();
        }
    }
    
    /**
     * 获取验证码网络请求
     * .
     */
    private void getNumber() {
        getNumberAsyTask = new GetNumberAsyTask();
        getNumberAsyTask.execute();
    }
    
    /**
     * 确认验证码网络请求
     * .
     */
    private void confirmNumber() {
        confirmNumberAsyTask = new ConfirmNumberAsyTask();
        confirmNumberAsyTask.execute();
    }
    
    /**
     * 获取验证码网络请求.
     */
    public class GetNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        
        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).getPhoneCode(jsonObject.toString());
        }
        
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                T.showShort(that, String.valueOf(result.get("msg")));
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }
    
    /**
     * 确认验证码网络请求.
     */
    public class ConfirmNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        
        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("code", ixrevan_et_num.getText().toString());
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).confirmPhoneCode(jsonObject.toString());
        }
        
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                T.showShort(that, String.valueOf(result.get("msg")));
                if ("0".equals(String.valueOf(result.get("code")))) { //成功
                    // Both reset modes lead to the same second password step. "resetAccount" never
                    // gets here, because onClick skips the confirm task for it.
                    if ("resetpass".equals(mIsFrom) || "resetPassAfterBindPhone".equals(mIsFrom)) { //重置密码
                        ((MySelfCenterActivity) acontext)
                            .pushView2Stack(new ResetPassTwoView(acontext, that, mlisteners).getContentView());
                    } else if ("changephone".equals(mIsFrom)) { //换绑手机
                        ((MySelfCenterActivity) acontext)
                            .pushView2Stack(new ChangePhoneView(acontext, that, mlisteners).getContentView());
                    }
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }
    
    /**
     * 定时器
     * .
     */
    class TimeCount extends CountDownTimer {
        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        
        @Override
        public void onFinish() { //计时完毕时触发
            ixrevan_tv_getnum.setText("重新发送验证码");
            ixrevan_tv_getnum.setClickable(true);
        }
        
        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            // Integer division drops the fraction; for example, 42850 ms left shows "42秒后再试".
            ixrevan_tv_getnum.setClickable(false);
            ixrevan_tv_getnum.setText(millisUntilFinished / 1000 + "秒后再试");
        }
    }
}
