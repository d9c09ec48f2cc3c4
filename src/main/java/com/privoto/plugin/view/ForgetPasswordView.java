/*
 * First step of a password reset by phone, built as a view that a LoginActivity hosts. onClick
 * dispatches taps: requesting a code runs GetNumberAsyTask and starts the 60-second TimeCount, and
 * "next" runs ConfirmNumberAsyTask. When the code is confirmed, the phone number is stored in
 * Cache and ForgetPasswordTwoView's content is pushed onto the activity's stack. Both tasks read
 * the EditText fields and show toasts through the that activity. Each task's onPostExecute also
 * dismisses the progress dialog that onClick opened before starting it.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.ImageHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordView extends BaseView {
	private Button lb_bindphone_close;
	private Button lb_bindphone_next;
	private TextView ixrevan_get_num;
	private EditText ixrevan_et_phone;
	private EditText ixrevan_et_codenum;
	private ImageView ixrevan_iv_input_delete;

	private ImageView logo;
	private RelativeLayout logoRl;

	public Activity acontext;
	public Activity that;
	private List<IGBSDKListener> mlisteners;

	/**
	 * acontext must be a LoginActivity, because onClick and ConfirmNumberAsyTask cast it to one.
	 * The layout is inflated with no parent, and initUI runs after that because it looks up views
	 * inside content_view.
	 */
	public ForgetPasswordView(Activity acontext, Activity that,
			List<IGBSDKListener> listeners) {
		this.acontext = acontext;
		this.that = that;
		mlisteners = listeners;
		inflater = (LayoutInflater) acontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(R.layout.ixrevan_forgetpassword_stepone,
				null);
		initUI();
		initData();
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	@Override
	public void onClick(View v) {
		if(lb_bindphone_close != null && v.getId() == lb_bindphone_close.getId()) {
			((LoginActivity)acontext).popViewFromStack();
		}

		if(lb_bindphone_next != null && v.getId() == lb_bindphone_next.getId()) {
			// The emptiness check uses the untrimmed text, so a phone field holding only spaces
			// passes here and is then sent trimmed to an empty string.
			if(ixrevan_et_phone.getText().toString().length() <=0 
					||ixrevan_et_codenum.getText().toString().length() <=0
					) {
				T.showShort(that,"请输入手机号和验证码");
				
			}else {
				DialogUtil.showDialog(that, "验证验证码");
				confirmNumber(ixrevan_et_phone.getText().toString().trim(), ixrevan_et_codenum.getText().toString());
			}
		}

		if(ixrevan_get_num != null && ixrevan_get_num.getId() == v.getId()) {
			// isMobile validates the raw text, but the request sends the trimmed number. The
			// countdown starts as soon as the request is sent, whatever the server later answers.
			if(AppHelper.isMobile(ixrevan_et_phone.getText().toString())) {
				DialogUtil.showDialog(that, "获取验证码");
				getNumber(ixrevan_et_phone.getText().toString().trim());
				time.start();
			}else {
				T.showShort(that,"请输入正确的手机号");
			}
			
		}

		if( ixrevan_iv_input_delete != null && ixrevan_iv_input_delete.getId() == v.getId()) {
			ixrevan_et_phone.setText("");
		}
	}
	//获取验证码
	private void getNumber(String phone){
		
			new GetNumberAsyTask(phone).execute();
	}
	//请求服务器获取验证码结果
	public class GetNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private String phone;
		public GetNumberAsyTask(String phone) {
			this.phone = phone;
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			JSONObject object = new JSONObject();
			try {
				// If put fails, the error is only logged and the request still goes out with
				// whatever the object holds.
				object.put("phone", phone);
	
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}
			return GetDataImpl.getInstance(acontext)
	        		.getPhoneCode(object.toString());
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			DialogUtil.dismissDialog();
			// A null or empty map counts as a network failure. Otherwise the server's "msg" is
			// shown as is, and String.valueOf turns a missing msg into the text "null".
			if(result != null && !result.isEmpty()) {
				T.showShort(that, String.valueOf(result.get("msg")));
			}else {
				T.showShort(that, "网络请求失败请重试");
			}
		}
	}

	private void confirmNumber(String phone,String code){
		
		new ConfirmNumberAsyTask(phone,code).execute();
	}

	//请求服务器验证验证码结果
	public class ConfirmNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private String phone;
		private String code;
		public ConfirmNumberAsyTask(String phone,String code) {
			this.phone = phone;
			this.code = code;
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			JSONObject object = new JSONObject();
			try {
				object.put("phone", phone);
				object.put("code", code);
	
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}
			return GetDataImpl.getInstance(acontext)
	        		.confirmPhoneCode(object.toString());
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			DialogUtil.dismissDialog();
			if(result != null && !result.isEmpty()) {
				//0表示提交数据成功
				if("0".equals(String.valueOf(result.get("code")))) {
					T.showShort(that, String.valueOf(result.get("msg")));

					UserInfo user = new UserInfo();
					// The phone is read again from the field when the result arrives, not taken
					// from the value sent, so an edit made during the request is what gets cached.
					user.setPhone(ixrevan_et_phone.getText().toString().trim());
					Cache.getInstance().setCache(user);

					((LoginActivity)acontext).pushView2Stack(new ForgetPasswordTwoView(acontext, that, mlisteners).getContentView());
					// The flag is set only after the second step's view has been pushed.
					LoginActivity.flag = 4;
				}else {
					T.showShort(that, String.valueOf(result.get("msg")));
				}
			}else {
				T.showShort(that, "网络请求失败请重试");
			}
		}
	}
	


	/**
	 * 初始化UI界面
	 */
	private void initUI() {
		logo = (ImageView) content_view.findViewById(R.id.ixrevan_logo);
		logoRl = (RelativeLayout) content_view.findViewById(R.id.logo_rl);

		lb_bindphone_close = (Button) content_view.findViewById(R.id.lb_bindphone_close);
		lb_bindphone_next = (Button) content_view.findViewById(R.id.lb_bindphone_next);
		ixrevan_get_num = (TextView) content_view.findViewById(R.id.ixrevan_get_num);
		ixrevan_et_phone = (EditText) content_view.findViewById(R.id.ixrevan_et_phone);
		
		ixrevan_et_codenum = (EditText) content_view.findViewById(R.id.ixrevan_et_codenum);

		ixrevan_iv_input_delete = (ImageView) content_view.findViewById(R.id.ixrevan_iv_input_delete);

		// Each findViewById above must have found its view, or these calls throw a
		// NullPointerException.
		lb_bindphone_close.setOnClickListener(this);
		lb_bindphone_next.setOnClickListener(this);
		ixrevan_get_num.setOnClickListener(this);
		ixrevan_iv_input_delete.setOnClickListener(this);
		
		ixrevan_et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the phone field has text. Clearing it through
				// the icon's click sets the text to "" and hides the icon again.
				if(s.toString().length() >0) {
					ixrevan_iv_input_delete.setVisibility(View.VISIBLE);
				}else {
					ixrevan_iv_input_delete.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		addLogo();
	}
	
	private void addLogo(){
		// The header is 80dp when there is no logo and 115dp when a logo loads. Failure and
		// cancellation fall back to the 80dp, logo-hidden layout, just like the no-logo case.
		if (TextUtils.isEmpty(Cache.getInstance().getLogo())) {
			logo.setVisibility(View.GONE);
			logoRl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,AppHelper.dip2px(acontext, 80)));
		} else {
			ImageHelper.getInstance().load(logo, Cache.getInstance().getLogo(), new ImageHelper.ImageListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, String failReason) {
					logo.setVisibility(View.GONE);
					logoRl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,AppHelper.dip2px(acontext, 80)));
				}

				@Override
				public void onLoadingFinished(String imageUri, View view, Bitmap loadedImage) {
					logo.setVisibility(View.VISIBLE);
					logoRl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,AppHelper.dip2px(acontext, 115)));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					logo.setVisibility(View.GONE);
					logoRl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,AppHelper.dip2px(acontext, 80)));
				}
			});
		}
	}

	private void initData() {

	}
	
	/**
	 * 每次倒计时 申请和验证码都计时60s
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			//计时完毕时触发
			ixrevan_get_num.setText("重新发送验证码");
			ixrevan_get_num.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			//计时过程显示
			ixrevan_get_num.setClickable(false);
			// Integer division floors the remaining time, so 59999 ms shows as 59 and 999 ms shows
			// as 0.
			ixrevan_get_num.setText(millisUntilFinished / 1000 + "秒后再试");
		}
	}
	/**
	 * Field initializers run before the constructor body, so time already exists by the time
	 * onClick can call start. The timer lasts 60000 ms in total and ticks every 1000 ms.
	 */
	private TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
}
