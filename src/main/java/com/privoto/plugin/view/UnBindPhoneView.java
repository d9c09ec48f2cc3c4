/*
 * Builds the panel that asks the user to link a phone number, shown inside the self-center
 * activity. The constructor inflates the layout, wires the buttons in initUI and cancels the
 * pending bind-phone popup. onClick then pushes the phone-verification view, closes the activity,
 * or opens the help-center web view.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;

import java.util.List;

public	class UnBindPhoneView extends BaseView{
	private Activity acontext;
	private Button lb_bind_phone;
	private TextView lb_go_helpcenter;
	private ImageView ixrevan_iv_close;
	private Activity that;
	private List<IGBSDKListener> mlisteners;
	private TextView ixrevan_bindphonetip;
	/**
	 * The casts in onClick require activity to be a MySelfCenterActivity. gbActivity is passed on
	 * to both views opened from here, and listeners only to the verification view.
	 */
	public UnBindPhoneView(final Activity activity, final Activity gbActivity, List<IGBSDKListener> listeners) {			
		this.acontext = activity;
		this.that = gbActivity;
		this.mlisteners = listeners;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		content_view = inflater.inflate(R.layout.ixrevan_bindphone, null);
		initUI();
		GBSDKManager.getInstance().cancelPopBindPhoneTip();
	}
	
	private void initUI(){
		lb_bind_phone = (Button)content_view.findViewById(R.id.lb_bind_phone);
		lb_go_helpcenter = (TextView)content_view.findViewById(R.id.lb_go_helpcenter);	
		ixrevan_iv_close = (ImageView)content_view.findViewById(R.id.ixrevan_iv_close);
		ixrevan_bindphonetip = (TextView)content_view.findViewById(R.id.ixrevan_bindphonetip);
		
		lb_bind_phone.setOnClickListener(this);
		ixrevan_iv_close.setOnClickListener(this);
		lb_go_helpcenter.setOnClickListener(this);
		
		SpannableString ss = new SpannableString("当前账号安全等级较低,请先关联手机\n关联后可使用更多功能");
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6900"));
		// Colors characters 4 to 9 of the tip orange, which is the phrase about the low security
		// level; the end index 10 is exclusive.
		ss.setSpan(span,4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ixrevan_bindphonetip.setText(ss);
	}
	
	@Override
	public View getContentView() {				
		return content_view;
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are matched by view id, so one listener serves all three widgets registered in
		// initUI.
		if(lb_bind_phone!=null&&lb_bind_phone.getId()==view.getId()){
			BindPhoneVerifyPersonView bindPhoneVerifyPersonView = new BindPhoneVerifyPersonView(acontext, that, mlisteners, null);
			((MySelfCenterActivity)acontext).pushView2Stack(bindPhoneVerifyPersonView.getContentView());
		}
		// Closing finishes the whole host activity rather than removing only this view.
		if(ixrevan_iv_close!=null&&ixrevan_iv_close.getId()==view.getId()){
			((MySelfCenterActivity)acontext).finish();
		}
		
		// The help URL comes from the cached HTML links. The web view is opened through
		// pushSingleView rather than pushView2Stack.
		if(lb_go_helpcenter!=null&&lb_go_helpcenter.getId()==view.getId()){
			FloatWebView floatWebView = new FloatWebView(acontext, that,null, Cache.getInstance().getHtmlLink().getHelpUrl(), "帮助中心", false);			
			((BaseActivity)acontext).pushSingleView(floatWebView.getContentView());			
		}
		
	}

	
}
