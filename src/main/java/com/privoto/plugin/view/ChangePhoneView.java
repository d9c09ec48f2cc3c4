/*
 * Drives the phone-rebinding screen. The user types a new number, taps to request a verification
 * code and then submits the number together with that code. Requesting a code runs
 * GetNumberAsyTask and starts a 60-second TimeCount that keeps the request text unclickable and
 * shows the seconds left. Submitting sends the user id, the new phone, the code and the old phone
 * from Cache through ChangePhoneAsyTask. When the server answers with code "0", the cached phone
 * is replaced and a FloatSelfCenterView is pushed onto the hosting MySelfCenterActivity.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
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
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneView extends BaseView {
    private Activity acontext;
    private Activity that;
    private List<IGBSDKListener> mlisteners;
    private TextView ixrevan_left_title;
    private Button lb_bindphone_next;
    private ImageView lb_security_back;
    private EditText ixrevan_et_phone;
    private TextView ixrevan_tv_getnum;
    private EditText ixrevan_et_numcode;
    private ImageView ixrevan_iv_close;
    /**
     * Hold the most recently started tasks; each request replaces the reference with a new task.
     */
    private ChangePhoneAsyTask changePhoneAsyTask;
    private GetNumberAsyTask getNumberAsyTask;

    /**
     * 60000 ms in total with a tick every 1000 ms. A single instance is reused, and calling
     * start() again restarts the countdown.
     */
    private TimeCount time = new TimeCount(60000, 1000);

    /**
     * content_view is inflated before initUI so the child lookups succeed, and initData then
     * relabels those children.
     */
    public ChangePhoneView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners) {
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_bindphone_stepone, null);
        initUI();
        initData();
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    private void initData() {
        // Reuses the step-one bind layout, so the button text and title are overwritten here.
        lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_dark_button_selector);
        lb_bindphone_next.setText("完成换绑");
        ixrevan_left_title.setText("换绑手机");
    }

    private void initUI() {
        ixrevan_tv_getnum = (TextView) content_view.findViewById(R.id.ixrevan_tv_getnum);
        ixrevan_et_phone = (EditText) content_view.findViewById(R.id.ixrevan_et_phone);
        ixrevan_et_numcode = (EditText) content_view.findViewById(R.id.ixrevan_et_numcode);
        lb_bindphone_next = (Button) content_view.findViewById(R.id.lb_bindphone_next);
        lb_security_back = (ImageView) content_view.findViewById(R.id.lb_security_back);
        ixrevan_iv_close = (ImageView) content_view.findViewById(R.id.ixrevan_iv_close);
        ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
        ImageView ixrevan_one_dot = (ImageView) content_view.findViewById(R.id.ixrevan_one_dot);
        ImageView ixrevan_two_dot = (ImageView) content_view.findViewById(R.id.ixrevan_two_dot);
        // Both step indicators get the same drawable.
        ixrevan_one_dot.setImageResource(R.drawable.ixrevan_bindphone_circleone);
        ixrevan_two_dot.setImageResource(R.drawable.ixrevan_bindphone_circleone);
        ixrevan_tv_getnum.setOnClickListener(this);
        lb_bindphone_next.setOnClickListener(this);
        lb_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ixrevan_tv_getnum != null && ixrevan_tv_getnum.getId() == v.getId()) {
            // The field must be non-empty and pass AppHelper.isMobile. The countdown starts as
            // soon as the request is sent, so a failed send still locks the button for the full
            // minute.
            if (ixrevan_et_phone.getText().toString().length() > 0 && AppHelper.isMobile(ixrevan_et_phone.getText().toString())) {
                DialogUtil.showDialog(that, "获取验证码");
                getNumber(ixrevan_et_phone.getText().toString());
                time.start();
            } else {
                T.showShort(that, "请输入手机号");
            }

        }
        if (lb_bindphone_next != null && lb_bindphone_next.getId() == v.getId()) {
            // Compares the trimmed input with the cached phone. A match only shows a message and
            // sends no request.
            if (Cache.getInstance().getCache().getPhone().equals(ixrevan_et_phone.getText().toString().trim())) {
                T.showShort(that, "换绑手机与当前手机一致");
            } else {
                // Only non-emptiness is checked for the phone and code before sending; any further
                // validation happens on the server.
                if (ixrevan_et_phone.getText().toString().trim().length() > 0 && ixrevan_et_numcode.getText().toString().trim().length() > 0) {
                    DialogUtil.showDialog(that, "换绑手机");
                    changePhone(ixrevan_et_phone.getText().toString().trim(), ixrevan_et_numcode.getText().toString().trim());
                } else {
                    T.showShort(that, "请输入手机号和验证码");
                }
            }
        }
        // Back pops this view and close finishes the activity; both casts assume acontext is a
        // MySelfCenterActivity.
        if (lb_security_back != null && lb_security_back.getId() == v.getId()) {
            ((MySelfCenterActivity) acontext).popViewFromStack();
        }
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == v.getId()) {
            ((MySelfCenterActivity) acontext).finish();
        }
    }

    private void getNumber(String phone) {
        getNumberAsyTask = new GetNumberAsyTask(phone);
        getNumberAsyTask.execute();
    }

    private void changePhone(String phone, String code) {
        changePhoneAsyTask = new ChangePhoneAsyTask(phone, code);
        changePhoneAsyTask.execute();
    }

    public class GetNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private String phone;

        public GetNumberAsyTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                // The code request carries only the phone number.
                object.put("phone", phone);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).getPhoneCode(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                // Any non-empty response shows the server's msg, whatever its code; an empty or
                // null result shows a generic retry message.
                T.showShort(that, String.valueOf(result.get("msg")));
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }

    public class ChangePhoneAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private String phone;
        private String code;

        public ChangePhoneAsyTask(String phone, String code) {
            this.code = code;
            this.phone = phone;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                // The user id and the old phone are read from Cache when the task runs in the
                // background.
                object.put("user_id", Cache.getInstance().getCache().getUid());
                object.put("phone", phone);
                object.put("code", code);
                object.put("old_phone", Cache.getInstance().getCache().getPhone());

            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).changePhone(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                // The server's msg is shown for both success and failure; only code "0" goes on to
                // update state.
                T.showShort(that, String.valueOf(result.get("msg")));

                if ("0".equals(String.valueOf(result.get("code")))) {
                    // The cache takes the phone this task sent, which the server has just bound,
                    // and changes only when the code is "0".
                    Cache.getInstance().getCache().setPhone(phone);
                    // The same listeners are handed to the new view that is pushed after a
                    // successful rebind.
                    MySelfCenterActivity activity = (MySelfCenterActivity) acontext;
                    activity.pushSingleView(new FloatSelfCenterView(activity, that, mlisteners).getContentView());
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }

    /**
     * Counts down on the UI thread. Each tick shows the whole seconds left by integer division,
     * for example 45500 ms shows 45. onFinish restores the resend text and makes it clickable
     * again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            ixrevan_tv_getnum.setText("重新发送验证码");
            ixrevan_tv_getnum.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            ixrevan_tv_getnum.setClickable(false);
            ixrevan_tv_getnum.setText(millisUntilFinished / 1000 + "秒后再试");
        }
    }

}
