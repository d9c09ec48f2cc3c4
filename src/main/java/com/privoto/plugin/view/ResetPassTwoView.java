/*
 * Password reset page on the same layout and navigation as the account page. A text watcher
 * restyles the confirm button and delete icon, and an eye icon switches the field between masked
 * and plain text. On confirm the trimmed input must be longer than 5 characters; then a progress
 * dialog opens and ResetPassAsyTask posts the phone and an MD5 digest of the password through
 * GetDataImpl. On a "0" result it updates or inserts the stored login record for the phone and
 * pushes FloatSelfCenterView, and the host must be a MySelfCenterActivity.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * desc   : 重置密码页面
 */
public class ResetPassTwoView extends BaseView {
	
	private Activity acontext;
	private Activity that;
	private EditText ixrevan_et_resetpass;
	private Button lb_bindphone_next;//下一步 
	private TextView ixrevan_left_title;//标题
	private ImageView lb_security_back;//返回按钮
	private ImageView ixrevan_iv_close;//关闭按钮
	private ImageView ixrevan_iv_watch;//显示，隐藏密码
	private ImageView ixrevan_iv_input_delete;//删除输入的密码
	/**
	 * False at construction, so the first tap on the eye icon switches to visible text.
	 */
	private boolean isPasswordShown;
	private List<IGBSDKListener> mlisteners;

	/**
	 * Holds the task last started; each confirm replaces it with a new one.
	 */
	private ResetPassAsyTask resetPassAsyTask;
	
	public ResetPassTwoView(Activity ac,Activity _that,List<IGBSDKListener> _listener) {
	    acontext = ac;
		that = _that;
		mlisteners = _listener;
		inflater = (LayoutInflater) acontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(R.layout.ixrevan_bindphone_steptwo, null);
		initUI();
		initData();
	}
	
	private void initData() {
		 ixrevan_left_title.setText("重置密码");
	     lb_bindphone_next.setText("完成重置");	
	     ixrevan_et_resetpass.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Same thresholds as the account page: any text shows the delete icon, and six
					// or more chars give the dark button.
					if(s.toString().length()>0){
						ixrevan_iv_input_delete.setVisibility(View.VISIBLE);
						if(s.toString().length()>5){
							lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_dark_button_selector);
						}else{
							lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
						}
					}else{
						ixrevan_iv_input_delete.setVisibility(View.GONE);
						lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
	}
	
	private void initUI() {
		ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
		lb_bindphone_next = (Button) content_view.findViewById(R.id.lb_bindphone_next);
		lb_security_back = (ImageView) content_view.findViewById(R.id.lb_security_back);
		ixrevan_iv_close = (ImageView) content_view.findViewById(R.id.ixrevan_iv_close);
		ixrevan_et_resetpass = (EditText) content_view.findViewById(R.id.ixrevan_et_resetpass);
		ixrevan_iv_watch = (ImageView) content_view.findViewById(R.id.ixrevan_iv_watch);
		ixrevan_iv_input_delete = (ImageView) content_view.findViewById(R.id.ixrevan_iv_input_delete);
		lb_security_back.setOnClickListener(this);
		lb_bindphone_next.setOnClickListener(this);
		ixrevan_iv_close.setOnClickListener(this);
		ixrevan_iv_input_delete.setOnClickListener(this);
		// Unlike the account page, the eye icon is live here and toggles masking.
		ixrevan_iv_watch.setOnClickListener(this);
	}
	
	@Override
	public View getContentView() {
		return content_view;
	}
	
	@Override
	public void onClick(View v) {
		if (null !=lb_bindphone_next&&lb_bindphone_next.getId() == v.getId()) {
			String s = ixrevan_et_resetpass.getText().toString().trim();
			// Only a lower bound is checked, e.g. "12345" gets the prompt and "123456" starts the
			// reset.
			if(s.length()>5){
				DialogUtil.showDialog(that, "重置密码");
				resetPassword();
		    }else{
				T.showShort(that, "请输入密码");
		    }
		}
		if (null != lb_security_back && lb_security_back.getId() == v.getId()) {
			((MySelfCenterActivity) acontext).popViewFromStack();
		}
		if (null != ixrevan_iv_close && ixrevan_iv_close.getId() == v.getId()) {
			((MySelfCenterActivity) acontext).finish();
		}
		if(null != ixrevan_iv_watch && v.getId() == ixrevan_iv_watch.getId()){
			if(!isPasswordShown){
				ixrevan_iv_watch.setImageResource(R.drawable.ixrevan_bindphone_isshow);
				// HideReturnsTransformationMethod shows the characters;
				// PasswordTransformationMethod below masks them again.
				ixrevan_et_resetpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
			}else{
				ixrevan_iv_watch.setImageResource(R.drawable.ixrevan_switch_password_off);
				ixrevan_et_resetpass.setTransformationMethod(PasswordTransformationMethod.getInstance());				
			}
			// Flipped after the new mode is applied, so the next tap takes the other branch.
			isPasswordShown = !isPasswordShown;
			ixrevan_et_resetpass.postInvalidate();
			// After switching the display, the cursor is placed after the last character so typing
			// goes on at the end.
			CharSequence cs = ixrevan_et_resetpass.getText();
			if(cs instanceof Spannable){
				Spannable spanText = (Spannable)cs;
				Selection.setSelection(spanText, cs.length());
			}
		}
		if (null != ixrevan_iv_input_delete && ixrevan_iv_input_delete.getId() == v.getId()) {
			// Clearing fires the watcher, hiding the delete icon and resetting the button
			// background.
			ixrevan_et_resetpass.setText("");
		}
	}
	
	
	//重置密码
	public class ResetPassAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			JSONObject jsonObject = new JSONObject();
			String md5Pass = "";
			if(ixrevan_et_resetpass.getText().toString().trim().length() < 13 ){
				// The password is sent as its Md5Util digest under "login_pwd".
				md5Pass = Md5Util.md5(ixrevan_et_resetpass.getText().toString().trim());
			}else{
				md5Pass = "";
			}
			try {
				jsonObject.put("phone", Cache.getInstance().getCache().getPhone());
				jsonObject.put("login_pwd", md5Pass);
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}
			return GetDataImpl.getInstance(acontext).resetPassWord(jsonObject.toString());
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) { 
			DialogUtil.dismissDialog();
			if (result != null && !result.isEmpty()) {
				// The server's msg is shown on both success and failure, before the code is
				// checked.
				T.showShort(that, String.valueOf(result.get("msg")));
				// String.valueOf makes numeric 0 and "0" both count as success.
				if("0".equals(String.valueOf(result.get("code")))){
					//存储到数据库
					if(UserLoginInfodao.getInstance(that).findUserLoginInfoByName(Cache.getInstance().getCache().getPhone())){
						// The update takes the entered text, then the phone, then the time;
						// saveUserLoginInfo below takes the phone first.
						UserLoginInfodao.getInstance(that).updateUserLoginByName(ixrevan_et_resetpass.getText().toString().trim(), Cache.getInstance().getCache().getPhone(), String.valueOf(System.currentTimeMillis()));
					}else{
						UserLoginInfodao.getInstance(that).saveUserLoginInfo(Cache.getInstance().getCache().getPhone(), ixrevan_et_resetpass.getText().toString().trim(), String.valueOf(System.currentTimeMillis()));
					}
					MySelfCenterActivity activity = (MySelfCenterActivity)acontext;
					// After success the user goes to the self center page built with the same
					// listeners.
					activity.pushSingleView(new FloatSelfCenterView(activity,that,mlisteners).getContentView());	
				}
			} else {
				T.showShort(that, "网络请求失败请重试");
			}
		}
	}
	
	private void resetPassword() {
		// A fresh instance every time, because an AsyncTask can be executed only once.
		resetPassAsyTask = new ResetPassAsyTask();
		resetPassAsyTask.execute();
	}
}
