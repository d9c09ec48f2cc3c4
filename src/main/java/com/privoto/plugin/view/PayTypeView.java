/*
 * Lists the payment methods passed in by the caller and reports which one the user picks. The
 * constructor sets PayActivity.payFlag to 3, then wires the back and help icons and an adapter
 * over payTypes. Tapping a row passes that PayType to the OnPayItemClick callback and pops this
 * view. Back pops the view and sets payFlag to 1. The help icon pushes a help-centre web view.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.bean.PayType;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.PayActivity;

import java.util.List;

public class PayTypeView extends BaseView
{
	public Activity acontext;
	public Activity that;
	private ImageView lb_security_back;
	private ImageView ixrevan_iv_close;
	private ListView ixrevan_lv_paytype;
	private PayTypeAdapter payTypeAdapter;
	/**
	 * Has no default, so setOnPayItemClick must be called before the first row tap.
	 */
	private OnPayItemClick onPayItemClick;
	private List<PayType> payTypes;
	private List<IGBSDKListener> mlisteners;

	public void setOnPayItemClick (OnPayItemClick onPayItemClick)
	{
		this.onPayItemClick = onPayItemClick;
	}

	public PayTypeView (Activity acontext, Activity that, List<IGBSDKListener> mlisteners, List<PayType> payTypes)
	{
		PayActivity.payFlag = 3;
		this.acontext = acontext;
		this.that = that;
		this.mlisteners = mlisteners;
		inflater = (LayoutInflater) acontext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate (R.layout.ixrevan_paytype, null);
		// Assigned before initData attaches the adapter, which reads this same list for its count
		// and rows.
		this.payTypes = payTypes;
		initUI ();
		initData ();

	}

	private void initData ()
	{
		lb_security_back.setImageResource (R.drawable.ixrevan_selfsecurity_back);
		ixrevan_iv_close.setImageResource (R.drawable.ixrevan_payhelp);
		payTypeAdapter = new PayTypeAdapter ();
		ixrevan_lv_paytype.setAdapter (payTypeAdapter);
		ixrevan_lv_paytype.setOnItemClickListener (new AdapterView.OnItemClickListener ()
		{
			@Override
			public void onItemClick (AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The caller is told the choice before the view is popped. acontext must be a
				// PayActivity for the cast to succeed.
				onPayItemClick.onItemClick (payTypes.get (position));
				((PayActivity) acontext).popViewFromStack ();
			}
		});
	}

	private void initUI ()
	{
		lb_security_back = (ImageView) content_view.findViewById (R.id.lb_security_back);
		ixrevan_iv_close = (ImageView) content_view.findViewById (R.id.ixrevan_iv_close);
		ixrevan_lv_paytype = (ListView) content_view.findViewById (R.id.ixrevan_lv_paytype);
		lb_security_back.setOnClickListener (this);
		ixrevan_iv_close.setOnClickListener (this);
	}

	@Override
	public View getContentView ()
	{
		return this.content_view;
	}

	@Override
	public void onClick (View v)
	{
		if (lb_security_back != null && lb_security_back.getId () == v.getId ())
		{
			((PayActivity) acontext).popViewFromStack ();
			// Set after popping, so that back from this view leaves the shared flag at 1.
			PayActivity.payFlag = 1;
			return;
		}
		if (ixrevan_iv_close != null && ixrevan_iv_close.getId () == v.getId ())
		{
			FloatWebView floatWebView = new FloatWebView (acontext, that,null,  Cache.getInstance().getHtmlLink().getHelpUrl(), "帮助中心", false);
			((BaseActivity) (acontext)).pushSingleView (floatWebView.getContentView ());
		}

	}

	/**
	 * Receives the PayType of the tapped row.
	 */
	interface OnPayItemClick
	{
		public void onItemClick (PayType payType);
	}

	class PayTypeAdapter extends BaseAdapter
	{

		@Override
		public int getCount ()
		{
			return payTypes.size ();
		}

		@Override
		public Object getItem (int position)
		{
			return null;
		}

		@Override
		public long getItemId (int position)
		{
			return 0;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder ();
				convertView = inflater.inflate (R.layout.ixrevan_paytype_item, null);
				holder.ixrevan_paytype_icon = (ImageView) convertView.findViewById (R.id.ixrevan_paytype_icon);
				holder.ixrevan_paytype_name = (TextView) convertView.findViewById (R.id.ixrevan_paytype_name);
				convertView.setTag (holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag ();
			}
			// The icon and the name are both rewritten on every bind, so a recycled row keeps
			// nothing from its previous item.
			showPayType (holder, payTypes.get (position));
			holder.ixrevan_paytype_name.setText (payTypes.get (position).getShowname ());
			return convertView;
		}

	}

	private void showPayType (ViewHolder holder, PayType payType)
	{
		// Only show types 1 and 2 have an icon. Any other value clears the image view.
		switch (payType.getShowType ())
		{
		case Constants.PayType.WEIXIN:
			holder.ixrevan_paytype_icon.setImageResource (R.drawable.ixrevan_weixinpay);
			break;
		case Constants.PayType.ALIPAY:
			holder.ixrevan_paytype_icon.setImageResource (R.drawable.ixrevan_zfbpay);
			break;
		default:
			holder.ixrevan_paytype_icon.setImageDrawable (null);
			break;
		}
	}

	static class ViewHolder
	{
		public ImageView ixrevan_paytype_icon;
		public TextView ixrevan_paytype_name;
	}

}
