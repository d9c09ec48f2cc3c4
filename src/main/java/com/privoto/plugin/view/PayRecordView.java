/*
 * Shows the signed-in user's payment history as a paged list. The constructor sets the shared
 * PayActivity.payFlag to 4, builds the widgets and adapter, shows a progress dialog and requests
 * the first page. Later pages are requested when the list asks to load more, but only while
 * canLoadMore is true. Each reply is turned into PayRecord objects appended to payRecords, which
 * the adapter reads directly, and then pageNo advances. The close icon either pops this view or
 * finishes the activity, depending on PayActivity.payRecordFlag.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.LoadMoreListView;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.PayRecord;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.PayActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordView extends BaseView
{
	public Activity acontext;
	public Activity that;
	private ImageView lb_security_back;
	private ImageView ixrevan_iv_close;
	private TextView ixrevan_left_title;
	private LoadMoreListView ixrevan_lv_payrecord;
	private PayRecordAdapter payRecordAdapter;
	private List<PayRecord> payRecords;
	private TextView ixrevan_nopayrecord;

	private GetpayRecordAsyTask getpayRecordAsyTask;
	/**
	 * Zero-based page index. It advances only after a non-empty page, so a failed or empty request
	 * leaves it unchanged and the next request asks for the same page.
	 */
	private int pageNo = 0;
	/**
	 * Sent to the server as a string. onPostExecute compares the page length against a literal 20,
	 * so changing one without the other changes when paging stops.
	 */
	private String pageSize = "20";
	/**
	 * Cleared when a page comes back shorter than 20 rows or empty. While it is false, load-more
	 * requests just end the list's loading state.
	 */
	private boolean canLoadMore = true;
	private List<IGBSDKListener> mlisteners;

	public PayRecordView (Activity acontext, Activity that, List<IGBSDKListener> mlisteners)
	{
		PayActivity.payFlag = 4;
		this.acontext = acontext;
		this.that = that;
		this.mlisteners = mlisteners;
		inflater = (LayoutInflater) acontext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate (R.layout.ixrevan_payrecord, null);
		initUI ();
		initData ();
		// The dialog is shown only here, but every task completion calls DialogUtil.dismissDialog,
		// whichever page it fetched.
		DialogUtil.showDialog (that, "查询付款记录");
		getpayRecord ();
	}

	private void initData ()
	{
		ixrevan_left_title.setText ("付款记录");
		payRecordAdapter = new PayRecordAdapter ();
		// payRecords must exist before setAdapter, because ListView reads getCount from the
		// adapter as soon as it is attached.
		payRecords = new ArrayList<PayRecord> ();
		ixrevan_lv_payrecord.setAdapter (payRecordAdapter);
		ixrevan_lv_payrecord.setOnLoadMoreListener (new LoadMoreListView.OnLoadMoreListener ()
		{

			@Override
			public void onLoadMore ()
			{
				if (canLoadMore)
				{
					getpayRecord ();
				}
				else
				{
					// No request is made. The list is only told the load is over, so its loading
					// footer does not stay up.
					ixrevan_lv_payrecord.setLoadCompleted ();
				}
			}
		});
	}

	private void initUI ()
	{
		lb_security_back = (ImageView) content_view.findViewById (R.id.lb_security_back);
		ixrevan_iv_close = (ImageView) content_view.findViewById (R.id.ixrevan_iv_close);
		ixrevan_left_title = (TextView) content_view.findViewById (R.id.ixrevan_left_title);
		ixrevan_lv_payrecord = (LoadMoreListView) content_view.findViewById (R.id.ixrevan_lv_payrecord);
		ixrevan_nopayrecord = (TextView) content_view.findViewById (R.id.ixrevan_nopayrecord);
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
		BaseActivity baseActivity = ((BaseActivity) acontext);
		// The two checks are separate ifs, but the ids differ, so at most one branch runs per
		// click.
		if (lb_security_back != null && lb_security_back.getId () == v.getId ())
		{
			baseActivity.popViewFromStack ();
		}
		if (ixrevan_iv_close != null && ixrevan_iv_close.getId () == v.getId ())
		{
			// When payRecordFlag is set, close behaves like back and resets the flag. Otherwise it
			// closes the whole activity.
			if (PayActivity.payRecordFlag)
			{
				baseActivity.popViewFromStack ();
				PayActivity.payRecordFlag = false;
			}
			else
			{
				baseActivity.finish ();
			}
		}

	}

	/**
	 * Rows read payRecords by position. getItem returns null and getItemId returns 0, so callers
	 * cannot use them to find a record.
	 */
	class PayRecordAdapter extends BaseAdapter
	{

		@Override
		public int getCount ()
		{
			return payRecords.size ();
		}

		@Override
		public Object getItem (int arg0)
		{
			return null;
		}

		@Override
		public long getItemId (int arg0)
		{
			return 0;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup arg2)
		{
			final PayRecord record = payRecords.get (position);
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder ();
				convertView = inflater.inflate (R.layout.ixrevan_payrecord_item, null);
				holder.ixrevan_haspay = (ImageView) convertView.findViewById (R.id.ixrevan_haspay);
				holder.ixrevan_iv_paydetail = (ImageView) convertView.findViewById (R.id.ixrevan_iv_paydetail);
				holder.ixrevan_goodname = (TextView) convertView.findViewById (R.id.ixrevan_goodname);
				holder.ixrevan_tv_time = (TextView) convertView.findViewById (R.id.ixrevan_tv_time);
				holder.ixrevan_tv_money = (TextView) convertView.findViewById (R.id.ixrevan_tv_money);
				holder.ixrevan_paydetail_dividerone = convertView.findViewById (R.id.ixrevan_paydetail_dividerone);
				holder.ixrevan_ll_paydetail = (LinearLayout) convertView.findViewById (R.id.ixrevan_ll_paydetail);
				holder.ixrevan_pay_type = (TextView) convertView.findViewById (R.id.ixrevan_pay_type);
				holder.ixrevan_paytorderid = (TextView) convertView.findViewById (R.id.ixrevan_paytorderid);
				holder.ixrevan_cp_state = (TextView) convertView.findViewById (R.id.ixrevan_cp_state);
				holder.ixrevan_rl_discount = (RelativeLayout) convertView.findViewById (R.id.ixrevan_rl_discount);
				convertView.setTag (holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag ();
			}

			final ViewHolder hold = holder;
			// The listener is re-attached on every bind so that it captures this position's
			// record. The expanded state lives in the record, not the row, so it survives
			// scrolling.
			holder.ixrevan_iv_paydetail.setOnClickListener (new View.OnClickListener ()
			{

				@Override
				public void onClick (View v)
				{
					// Expanding also hides the discount row.
					if (!record.isIsshow ())
					{
						hold.ixrevan_paydetail_dividerone.setVisibility (View.VISIBLE);
						hold.ixrevan_ll_paydetail.setVisibility (View.VISIBLE);
						record.setIsshow (true);
						hold.ixrevan_rl_discount.setVisibility (View.GONE);
					}
					else
					{
						hold.ixrevan_paydetail_dividerone.setVisibility (View.GONE);
						hold.ixrevan_ll_paydetail.setVisibility (View.GONE);
						record.setIsshow (false);
					}
				}
			});
			// A recycled row shows this record's own detail state.
			holder.ixrevan_paydetail_dividerone.setVisibility (record.isIsshow () ? View.VISIBLE : View.GONE);
			holder.ixrevan_ll_paydetail.setVisibility (record.isIsshow () ? View.VISIBLE : View.GONE);
			// Fields were filled with String.valueOf, so a missing value is the text "null" rather
			// than null, and equals does not throw. Only "1" gets the paid icon and green amount.
			if (record.getPaystatus ().equals ("1"))
			{
				holder.ixrevan_haspay.setImageResource (R.drawable.ixrevan_haspay);
				holder.ixrevan_tv_money.setTextColor (Color.parseColor ("#3ec234"));
			}
			else
			{
				holder.ixrevan_haspay.setImageResource (R.drawable.ixrevan_unpay);
				holder.ixrevan_tv_money.setTextColor (Color.parseColor ("#aaaaaa"));
			}
			holder.ixrevan_pay_type.setText (record.getPaytype ());
			holder.ixrevan_goodname.setText (record.getProductname ());
			holder.ixrevan_tv_time.setText (record.getTime ());
			holder.ixrevan_tv_money.setText (record.getAmount () + "元");
			holder.ixrevan_paytorderid.setText (record.getOrderId ());
			// Only "1" shows the waiting-for-delivery text in grey. Any other value, including
			// "null", shows the delivered text in green.
			if (record.getNotify ().equals ("1"))
			{
				holder.ixrevan_cp_state.setText ("等待发货");
				holder.ixrevan_cp_state.setTextColor (Color.parseColor ("#aaaaaa"));
			}
			else
			{
				holder.ixrevan_cp_state.setText ("已发货");
				holder.ixrevan_cp_state.setTextColor (Color.parseColor ("#3ec234"));
			}

			return convertView;
		}

	}

	/**
	 * Caches the row's widget lookups in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder
	{
		public ImageView ixrevan_haspay;
		public ImageView ixrevan_iv_paydetail;
		public TextView ixrevan_goodname;
		public TextView ixrevan_tv_time;
		public TextView ixrevan_tv_money;
		public View ixrevan_paydetail_dividerone;
		public LinearLayout ixrevan_ll_paydetail;
		public TextView ixrevan_pay_type;
		public TextView ixrevan_paytorderid;
		public TextView ixrevan_cp_state;
		public RelativeLayout ixrevan_rl_discount;

	}

	private void getpayRecord ()
	{
		// A new task is created on each call, because an AsyncTask instance can execute only once.
		getpayRecordAsyTask = new GetpayRecordAsyTask ();
		getpayRecordAsyTask.execute ();
	}

	public class GetpayRecordAsyTask extends AsyncTask<Void, Void, Map<String, Object>>
	{

		@Override
		protected Map<String, Object> doInBackground (Void... params)
		{
			JSONObject pmObject = new JSONObject ();
			try
			{
				// The request carries the cached user id, the fixed "ispc" value "2", the current
				// pageNo and pageSize.
				pmObject.put ("cuser_id", Cache.getInstance().getCache().getCuid());
				pmObject.put ("ispc", "2");
				pmObject.put ("pageNo", pageNo);
				pmObject.put ("pageSize", pageSize);

			}
			catch (JSONException e)
			{
				Logger.printStackTrace (e);
			}
			GetDataImpl getDataImpl = GetDataImpl.getInstance (acontext);
			return getDataImpl.getOrderList (pmObject.toString ());
		}

		@Override
		protected void onPostExecute (Map<String, Object> result)
		{
			DialogUtil.dismissDialog ();
			if (result != null && !result.isEmpty ())
			{

				// The code is compared as text, so both 0 and "0" count as success.
				final String state = String.valueOf (result.get ("code"));
				if ("0".equals (state))
				{
					Map<String, Object> map = (Map<String, Object>) result.get ("data");
					// The variable map is reused below for each row. data and list are assumed
					// present on success.
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get ("list");
					if (list != null && !list.isEmpty ())
					{
						ixrevan_nopayrecord.setVisibility (View.GONE);
						// Each row becomes a PayRecord that starts collapsed and is appended after
						// the records already loaded, so pages accumulate in arrival order.
						for (int i = 0; i < list.size (); i++)
						{
							map = list.get (i);
							PayRecord record = new PayRecord ();
							record.setOrderId (String.valueOf (map.get ("order_id")));
							record.setTime (String.valueOf (map.get ("create_time")));
							record.setGameid (String.valueOf (map.get ("game_id")));
							record.setGamename (String.valueOf (map.get ("game_name")));
							record.setAmount (String.valueOf (map.get ("amount")));
							record.setPaytype (String.valueOf (map.get ("pay_name")));
							record.setPaystatus (String.valueOf (map.get ("pay_status")));
							record.setServerid (String.valueOf (map.get ("server_id")));
							record.setServername (String.valueOf (map.get ("server_name")));
							record.setRoleid (String.valueOf (map.get ("role_id")));
							record.setRolename (String.valueOf (map.get ("role_name")));
							record.setProductid (String.valueOf (map.get ("product_id")));
							record.setProductname (String.valueOf (map.get ("product_name")));
							record.setCporderid (String.valueOf (map.get ("cporder_id")));
							record.setNotify (String.valueOf (map.get ("notify_cp")));
							record.setIsshow (false);
							payRecords.add (record);
						}
						payRecordAdapter.notifyDataSetChanged ();
						// For example, a first page of 20 rows keeps canLoadMore true and moves
						// pageNo to 1. A next page of 7 rows sets it false, and pageNo becomes 2.
						if (list.size () < 20)
						{
							canLoadMore = false;
						}
						else
						{
							canLoadMore = true;
						}
						pageNo++;
					}
					else
					{
						// An empty page shows the no-records label only if nothing has been loaded
						// at all. An empty later page just stops paging.
						if (payRecords.size () == 0)
						{
							ixrevan_nopayrecord.setVisibility (View.VISIBLE);
						}
						canLoadMore = false;
					}
					// Every branch ends the list's loading state so that a later load-more can
					// fire.
					ixrevan_lv_payrecord.setLoadCompleted ();
				}
				else
				{
					// An error code or failed request keeps pageNo and canLoadMore as they were,
					// so the next load-more retries the same page.
					T.showShort (that, String.valueOf (result.get ("msg")));
					ixrevan_lv_payrecord.setLoadCompleted ();
				}
			}
			else
			{
				T.showShort (that, "网络请求失败请重试");
				ixrevan_lv_payrecord.setLoadCompleted ();
			}
		}

	}

}
