/*
 * Lets the user pick a custom account name. It inflates the layout and wires every button to
 * onClick, and a text watcher restyles the confirm button and delete icon as the user types. On
 * confirm, the trimmed input must be 6 to 11 characters and pass AppHelper.isAccount; then a
 * progress dialog opens and ResetAccountTask sends the user id, name, code and phone as JSON
 * through GetDataImpl. On a "0" result it updates the stored login record, marks the account as
 * set in Cache and pushes FloatSelfCenterView. The hosting activity must be a
 * MySelfCenterActivity, because back, close and success all cast acontext to it.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * desc   : 重置用户名页面
 */
public class ResetAccountView extends BaseView {
	
    /**
     * Host activity that owns the view stack; it is cast to MySelfCenterActivity for back, close
     * and navigation, while that is used for toasts, dialogs and the login DAO.
     */
    private Activity acontext;
	private Activity that;
	private EditText ixrevan_et_resetpass;
	private Button lb_bindphone_next;//下一步 
	private TextView ixrevan_left_title;//标题
	private ImageView lb_security_back;//返回按钮
	private ImageView ixrevan_iv_close;//关闭按钮
	private ImageView ixrevan_iv_watch;//本页面不使用，已隐藏
	private ImageView ixrevan_iv_input_delete;//删除输入的账号
    /**
     * Value from the constructor, sent unchanged as the request's "code" field.
     */
    private String code; 
    /**
     * Not used here except to hand on to FloatSelfCenterView after a successful change.
     */
    private List<IGBSDKListener> mlisteners;
    
	public ResetAccountView(Activity acontext, Activity _that,List<IGBSDKListener> _listener,String code) {
	    this.acontext = acontext;
		that = _that;
		this.code = code;
		mlisteners = _listener;
		inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the view stays detached until the caller takes it from
		// getContentView.
		content_view = inflater.inflate(R.layout.ixrevan_reset_account_steptwo, null);
		// initUI must run first, since initData uses the views it looks up.
		initUI();
		initData();
	}
	
	private void initData() {
		 ixrevan_left_title.setText("设置账号");
	     lb_bindphone_next.setText("完成");	
	     //设置输入框输入监听事件
  	    ixrevan_et_resetpass.addTextChangedListener(new TextWatcher() {
			// Only changes looks, not whether the button works; e.g. "abc12" (5 chars) shows the
			// delete icon with the light background, a sixth char switches to the dark selector,
			// and clearing hides the icon.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(s.toString().length() > 0){
					ixrevan_iv_input_delete.setVisibility(View.VISIBLE);
					if(s.toString().length() > 5){
						lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_dark_button_selector);
					}else{
						lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
					}
				}else{
					ixrevan_iv_input_delete.setVisibility(View.GONE);
					lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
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
		// Account text is never masked, so the show/hide icon is hidden and given no click
		// listener.
		ixrevan_iv_watch.setVisibility(View.GONE);
		ixrevan_et_resetpass.setHint("请设置6-12位账号");
	}
	
	@Override
	public View getContentView() {
		return content_view;
	}
	
	@Override
	public void onClick(View v) {
	    //下一步
		if (null !=lb_bindphone_next &&lb_bindphone_next.getId() == v.getId()) {
			String account = ixrevan_et_resetpass.getText().toString().trim();
			// Length is measured after trim, e.g. "  abc123 " becomes "abc123" (6) and passes,
			// while a 12-char name is rejected.
			if(account.length() < 6 || account.length() > 11){
				T.showShort(that, "账号必须为6-11位字母+数字");
				return;
			}
			// Character rules are left to AppHelper.isAccount; both failures show the same
			// message.
			if(!AppHelper.isAccount(account)){
				T.showShort(that, "账号必须为6-11位字母+数字");
				return;
			}
			// The dialog opened here is closed in onPostExecute on every result path.
			DialogUtil.showDialog(that, "设置账号");
			resetAccount();
		}
		//返回按钮
		if (null != lb_security_back && lb_security_back.getId() == v.getId()) {
			((MySelfCenterActivity) acontext).popViewFromStack();
		}
	    //关闭按钮
		if (null != ixrevan_iv_close && ixrevan_iv_close.getId() == v.getId()) {
			((MySelfCenterActivity) acontext).finish();
		}
		//删除输入账号
		if (null != ixrevan_iv_input_delete && ixrevan_iv_input_delete.getId() == v.getId()) {
			// Clearing the text fires the watcher, which hides this icon and resets the button
			// background.
			ixrevan_et_resetpass.setText("");
		}
	}
	
	//重置用户名
	public class ResetAccountTask extends AsyncTask<Void, Void, Map<String, Object>> {
		/**
		 * Kept so onPostExecute writes the same name that was sent into the local login record.
		 */
		private String account;
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			JSONObject jsonObject = new JSONObject();
			account = ixrevan_et_resetpass.getText().toString().trim();
			try {
				jsonObject.put("user_id", Cache.getInstance().getCache().getUid());
				jsonObject.put("user_name", account);
				jsonObject.put("code", code);
				jsonObject.put("phone", Cache.getInstance().getCache().getPhone());
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}
			// A null or empty map is treated as a network failure in onPostExecute.
			return GetDataImpl.getInstance(acontext).resetAccount(jsonObject.toString());
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			DialogUtil.dismissDialog();
			if (result != null && !result.isEmpty()) {
				//设置账号成功
				if ("0".equals(String.valueOf(result.get("code")))) {
					// A stored record for the phone is only updated; none is created if it is
					// missing.
					if (UserLoginInfodao.getInstance(that).findUserLoginInfoByName(Cache.getInstance().getCache().getPhone())) {
						String time = System.currentTimeMillis() + "";
						UserLoginInfodao.getInstance(that).updateUserLoginByAccount(account,time,Cache.getInstance().getCache().getPhone());
					}
					// Flag kept in Cache that the account name is now set.
					Cache.getInstance().setCustomAccount("1");//已经设置用户名
					MySelfCenterActivity activity = (MySelfCenterActivity)acontext;
					activity.pushSingleView(new FloatSelfCenterView(activity,that,mlisteners).getContentView());//进入用户中心页面
					T.showShort(that, "设置账号成功");
				}else{
					T.showShort(that, String.valueOf(result.get("msg")));	
				}
			} else {
				T.showShort(that, "网络请求失败请重试");
			}
		}
	}
	
	private void resetAccount() {
		new ResetAccountTask().execute();
	}
	
}
