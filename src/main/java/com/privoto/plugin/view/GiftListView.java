/*
 * Shows a paged list of game gift packs and lets the user claim a pack or view its code. The
 * constructor inflates the layout, wires the widgets and the adapter, then starts
 * queryGiftAsyTask. That task posts the user id, pageNo and pageSize and appends the returned
 * items to giftInfoList, the list GiftAdapter renders. Reaching the end of the list starts another
 * query while canLoadMore holds. Claiming runs pickGiftCodeAsyTask, which on success marks the row
 * as picked and chains getGiftDetailAsyTask to show the code in a dialog with a copy action.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.GiftInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.IndicateProgressView;
import com.privoto.plugin.component.LoadMoreListView;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftListView extends BaseView {
	/**
	 * Next page to request. It starts at 1 and advances only after a non-empty page has been
	 * appended, so a failed request leaves it unchanged and the next load asks for the same page
	 * again.
	 */
	private int pageNo = 1;
	/**
	 * Sent as a string in the request body. The paging check in queryGiftAsyTask compares against
	 * the literal 20, not this field.
	 */
	private String pageSize = "20";
	/**
	 * Gate read by the load-more listener. It is set false when a response shows no more data, and
	 * true when the list still holds 20 or more gifts.
	 */
	private Boolean canLoadMore = true;

	private ImageView lb_security_back;
	private ImageView ixrevan_iv_close;
	private TextView ixrevan_left_title;
	private TextView ixrevan_nopayrecord;
	private LoadMoreListView ixrevan_lv_gift;

	private List<IGBSDKListener> mlisteners;
	/**
	 * acontext supplies system services and is cast to MySelfCenterActivity for navigation, while
	 * that is the activity the progress dialogs and toasts are shown on.
	 */
	private Activity acontext;
	private Activity that;
	/**
	 * Gifts accumulated across every loaded page, read directly by the adapter. It is changed only
	 * in onPostExecute and update, both on the UI thread, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<GiftInfo> giftInfoList;
	private GiftAdapter giftAdapter;

	//没有更多数据
	private View footView;

	/**
	 * Order matters here: initUI must find the widgets before initData attaches the adapter and
	 * the listener. The first page is requested only after both, with a progress dialog that
	 * queryGiftAsyTask's onPostExecute dismisses.
	 */
	public GiftListView(Activity acontext, Activity that,
			List<IGBSDKListener> mlisteners) {
		this.acontext = acontext;
		this.that = that;
		this.mlisteners = mlisteners;
		inflater = (LayoutInflater) acontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(R.layout.ixrevan_giftlist, null);
		initUI();
		initData();
		DialogUtil.showDialog(that, "查询礼包");
		new queryGiftAsyTask().execute();
	}

	private void initData() {
		ixrevan_left_title.setText("游戏礼包");
		giftInfoList = new ArrayList<GiftInfo>();
		giftAdapter = new GiftAdapter();
		ixrevan_lv_gift.setAdapter(giftAdapter);
		// Each time the list reaches its end, a new query runs while more pages may exist.
		// Otherwise the list is told loading is complete and no request is made.
		ixrevan_lv_gift.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (canLoadMore) {
					new queryGiftAsyTask().execute();
				} else {
					ixrevan_lv_gift.setLoadCompleted();
				}
			}
		});
	}

	private void initUI() {
		lb_security_back = (ImageView) content_view
				.findViewById(R.id.lb_security_back);
		ixrevan_iv_close = (ImageView) content_view
				.findViewById(R.id.ixrevan_iv_close);
		ixrevan_left_title = (TextView) content_view
				.findViewById(R.id.ixrevan_left_title);
		ixrevan_nopayrecord = (TextView) content_view
				.findViewById(R.id.ixrevan_nopayrecord);
		ixrevan_lv_gift = (LoadMoreListView) content_view
				.findViewById(R.id.ixrevan_lv_gift);
		// Footer for lists of more than 10 gifts once there is no more data. It is inflated once
		// here and added by queryGiftAsyTask.
		footView = View.inflate(acontext, R.layout.ixrevan_nomoredata, null);//没有更多数据
		
		lb_security_back.setOnClickListener(this);
		ixrevan_iv_close.setOnClickListener(this);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * Back pops this view off MySelfCenterActivity's view stack, while close finishes that
	 * activity. Both branches cast acontext, so this view must be hosted by that activity.
	 */
	@Override
	public void onClick(View v) {
		if (lb_security_back != null
				&& lb_security_back.getId() == v.getId()) {
			((MySelfCenterActivity) acontext).popViewFromStack();
		}

		if (ixrevan_iv_close != null
				&& ixrevan_iv_close.getId() == v.getId()) {
			((MySelfCenterActivity) acontext).finish();
		}
	}

	/**
	 * Called from the gift-code dialog's copy button. It puts the code on the system clipboard and
	 * confirms with a toast.
	 */
	public void onClickCopy(String text) {
		// 获取剪贴板管理器：
		ClipboardManager cm = (ClipboardManager)acontext. getSystemService(Context.CLIPBOARD_SERVICE);
		// 设置文本到剪贴板：
		cm.setText(text);
		T.showShort(that, "复制成功");
	}

	/**
	 * 查询礼包
	 */
	public class queryGiftAsyTask extends
			AsyncTask<Void, Void, Map<String, Object>> {

		/**
		 * Builds the request body from the cached user id and the current pageNo and pageSize. A
		 * JSONException is only logged, so the request still goes out with whatever fields were
		 * put.
		 */
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("c_user_id", Cache.getInstance().getCache()
						.getCuid());
				json.put("pageNo", pageNo);
				json.put("pageSize", pageSize);
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}
			// Runs off the UI thread. The map returned here reaches onPostExecute, which treats
			// null or empty as a failed network request.
			return GetDataImpl.getInstance(acontext).queryGift(json.toString());
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			DialogUtil.dismissDialog();
			if (result != null && !result.isEmpty()) {
				// String.valueOf lets a code stored either as the string "0" or as the integer 0
				// compare equal to "0".
				if ("0".equals(String.valueOf(result.get("code")))) {
					Map<String, Object> data = (Map<String, Object>) result
							.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data
							.get("list");
					if (list != null && !list.isEmpty()) {
						ixrevan_nopayrecord.setVisibility(View.GONE);
						Map<String, Object> item;
						GiftInfo giftinfo;
						// Every field is copied through String.valueOf, so a missing key becomes
						// the text "null" rather than a null reference. The adapter later parses
						// is_pick, sum_gift and remain_gift as integers.
						for (int i = 0; i < list.size(); i++) {
							item = list.get(i);
							giftinfo = new GiftInfo();
							giftinfo.setName(String.valueOf(item.get("name")));
							giftinfo.setGiftid(String.valueOf(item
									.get("gift_id")));
							giftinfo.setDetail(String.valueOf(item
									.get("detail")));
							giftinfo.setUsage(String.valueOf(item.get("usage")));
							giftinfo.setBeg_date_show(String.valueOf(item
									.get("beg_date_show")));
							giftinfo.setEnd_date_show(String.valueOf(item
									.get("end_date_show")));
							giftinfo.setUp_time(String.valueOf(item
									.get("up_time")));
							giftinfo.setRestrict_desc(String.valueOf(item
									.get("restrict_desc")));
							giftinfo.setRemark(String.valueOf(item
									.get("remark")));
							giftinfo.setSum_gift(String.valueOf(item
									.get("sum_gift")));
							giftinfo.setRemain_gift(String.valueOf(item
									.get("remain_gift")));
							giftinfo.setIs_pick(String.valueOf(item
									.get("is_pick")));
							giftInfoList.add(giftinfo);
						}
						giftAdapter.notifyDataSetChanged();

						// The check uses the total number of gifts held so far, not the size of
						// the page just received. For example, a first page of 15 items turns
						// paging off and, being over 10, adds the footer; a first page of 7 items
						// instead gets 30 px of bottom padding.
						if (giftInfoList.size() < 20) {
							canLoadMore = false;
							if (giftInfoList.size() > 10) {
								ixrevan_lv_gift.addFooterView(footView);
							} else {
								//不足10条数据小于一页
								ixrevan_lv_gift.setPadding(0, 0, 0, 30);
							}
						} else {
							canLoadMore = true;
						}
						pageNo++;
					} else {
						//列表为空：没有任何数据时显示提示
						if(giftInfoList.size()==0){
							ixrevan_nopayrecord.setVisibility(View.VISIBLE);
						}else if(giftInfoList.size()>10){
							ixrevan_lv_gift.addFooterView(footView);
						}
						// Any empty page stops further load-more requests.
						canLoadMore = false;
					}
					// setLoadCompleted runs on every outcome, including the server-error and
					// failed-request branches below, so the list always leaves its loading state.
					ixrevan_lv_gift.setLoadCompleted();
				} else {
					T.showShort(that, String.valueOf(result.get("msg")));
					ixrevan_lv_gift.setLoadCompleted();
				}
			} else {
				T.showShort(that, "网络请求失败请重试");
				ixrevan_lv_gift.setLoadCompleted();
			}
		}
	}

	/**
	 * 领取礼包
	 */
	public class pickGiftCodeAsyTask extends
			AsyncTask<Void, Void, Map<String, Object>> {
		/**
		 * Gift id to claim and the adapter row that shows it. The position lets a successful claim
		 * flip that one row without reloading the list.
		 */
		String id = "";
		int position;

		public pickGiftCodeAsyTask(String id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("gift_id", id);
				json.put("c_user_id", Cache.getInstance().getCache()
						.getCuid());
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}
			return GetDataImpl.getInstance(acontext).pickGiftCode(json.toString());
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			DialogUtil.dismissDialog();
			if (result != null && !result.isEmpty()) {
				if ("0".equals(String.valueOf(result.get("code")))) {
					// Marks the row as picked so the adapter redraws it with the picked layout,
					// then requests the gift code for the dialog.
					giftAdapter.update(position,ixrevan_lv_gift);
					// 领取成功后 调用礼包码显示接口获取 礼包码
					new getGiftDetailAsyTask(id).execute();
				} else {
					T.showShort(that, String.valueOf(result.get("msg")));
				}
			} else {
				T.showShort(that, "网络请求失败请重试");
			}
		}
	}

	/**
	 * 查询礼包详情
	 */
	public class getGiftDetailAsyTask extends
			AsyncTask<Void, Void, Map<String, Object>> {
		String id = "";

		public getGiftDetailAsyTask(String id) {
			this.id = id;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("gift_id", id);
				json.put("c_user_id", Cache.getInstance().getCache()
						.getCuid());
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}

			return GetDataImpl.getInstance(acontext).getGiftDetail(json.toString());
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// A null or empty result only dismisses the dialog, with no toast.
			DialogUtil.dismissDialog();
			if (result != null && !result.isEmpty()) {
				if ("0".equals(String.valueOf(result.get("code")))) {
					Map<String, Object> data = (Map<String, Object>) result
							.get("data");
					final String gift_code = (String) data
							.get("gift_code");
					String usage = (String) data.get("usage");
					String beg_date_show = (String) data
							.get("beg_date_show");
					String end_date_show = (String) data
							.get("end_date_show");

					// split(" ")[0] keeps the text before the first space of each date, and a null
					// date is shown as empty.
					DialogUtil.showGiftDialog(that, gift_code,
							beg_date_show == null ? "" : beg_date_show.split(" ")[0],
							end_date_show == null ? "" : end_date_show.split(" ")[0], usage,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//复制礼包码
									onClickCopy(gift_code);
								}
							});
				} else {
					T.showShort(that, "网络请求失败请重试");
				}
			}
		}
	}

	/**
	 * Widgets of an unclaimed-gift row. The holder is stored as the row view's tag so that
	 * recycled rows skip findViewById.
	 */
	class ViewHolderOne {
		public Button ixrevan_giftget;
		public TextView ixrevan_giftname;
		public TextView ixrevan_giftlimit;
		public TextView ixrevan_giftdetail;
		public IndicateProgressView ixrevanProgressView;
		public ImageView ixrevan_giftnew;
	}

	/**
	 * Widgets of a claimed-gift row, which has a view button instead of a claim button and has no
	 * progress bar.
	 */
	class ViewHolderTwo {
		public TextView ixrevan_giftname;
		public TextView ixrevan_giftdetail;
		public Button ixrevan_lookgift;
		public ImageView ixrevan_giftnew;
	}

	// Adapter--------------------------------
	class GiftAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Row types: is_pick 0 maps to TYPE_ONE, the claim layout, and is_pick 1 maps to TYPE_TWO,
		 * the view layout. getViewTypeCount reports both types so that recycled views match their
		 * type.
		 */
		private final int TYPE_COUNT = 2;
		private final int TYPE_ONE = 0;// 可领取的
		private final int TYPE_TWO = 1;// 已领取的
		/**
		 * Type of the row being built, overwritten on each getView call.
		 */
		private int currentType;

		public GiftAdapter() {
			this.inflater = LayoutInflater.from(acontext);
		}

		@Override
		public int getCount() {
			return giftInfoList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(final int choosePosition, View v, ViewGroup vg) {
			// The row type comes from the gift's is_pick. A recycled v has the same type as this
			// row, so its tag can be cast to the matching holder.
			final GiftInfo result = giftInfoList.get(choosePosition);
			currentType = getItemViewType(choosePosition);
			if (currentType == TYPE_ONE) {
				ViewHolderOne holder_one = null;
				if (v == null) {
					holder_one = new ViewHolderOne();
					v = inflater.inflate(R.layout.ixrevan_gift_ungetitem, null);
					holder_one.ixrevan_giftget = (Button) v
							.findViewById(R.id.ixrevan_giftget);
					holder_one.ixrevan_giftname = (TextView) v
							.findViewById(R.id.ixrevan_giftname);
					holder_one.ixrevan_giftlimit = (TextView) v
							.findViewById(R.id.ixrevan_giftlimit);
					holder_one.ixrevan_giftdetail = (TextView) v
							.findViewById(R.id.ixrevan_giftdetail);
					holder_one.ixrevanProgressView = (IndicateProgressView) v
							.findViewById(R.id.ixrevan_giftcount);
					holder_one.ixrevan_giftnew = (ImageView) v
							.findViewById(R.id.ixrevan_giftnew);
					v.setTag(holder_one);
				} else {
					holder_one = (ViewHolderOne) v.getTag();
				}
				holder_one.ixrevan_giftname.setText(result.getName());
				holder_one.ixrevan_giftlimit.setText(result.getRestrict_desc());
				holder_one.ixrevan_giftdetail.setText(result.getDetail());
				// The listener is replaced on every bind so that a recycled row claims the gift
				// now at this position, not the one it showed before.
				holder_one.ixrevan_giftget
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.showDialog(that, "领取礼包");
								new pickGiftCodeAsyTask(result.getGiftid(),choosePosition).execute();
							}
						});
				// sum_gift is the bar's maximum and remain_gift its progress, both parsed with
				// Integer.parseInt. For example, a pack with 100 in total and 40 left shows 40 of
				// 100.
				holder_one.ixrevanProgressView.setMax(Integer.parseInt(result
						.getSum_gift()));
				holder_one.ixrevanProgressView.setProgress(Integer
						.parseInt(result.getRemain_gift()));

				// The new badge shows when TimeUtil.getDays of up_time is below the cached
				// threshold; for example, a threshold of 7 and a result of 3 shows it. An empty
				// threshold hides the badge, and a non-positive one leaves it as it was.
				if(!TextUtils.isEmpty(Cache.getInstance().getNewdecuation())){
					if(Long.parseLong(Cache.getInstance().getNewdecuation())>0){
						if(TimeUtil.getDays(result.getUp_time())<Long.parseLong(Cache.getInstance().getNewdecuation())){
							holder_one.ixrevan_giftnew.setVisibility(View.VISIBLE);
						}else{
							holder_one.ixrevan_giftnew.setVisibility(View.GONE);
						}
					}
				}else{
					holder_one.ixrevan_giftnew.setVisibility(View.GONE);
				}

			} else if (currentType == TYPE_TWO) {
				ViewHolderTwo holder_two = null;
				if (v == null) {
					holder_two = new ViewHolderTwo();
					v = inflater.inflate(R.layout.ixrevan_gift_hasgetitem, null);

					holder_two.ixrevan_giftname = (TextView) v
							.findViewById(R.id.ixrevan_giftname);
					holder_two.ixrevan_giftdetail = (TextView) v
							.findViewById(R.id.ixrevan_giftdetail);
					holder_two.ixrevan_lookgift = (Button) v
							.findViewById(R.id.ixrevan_lookgift);
					holder_two.ixrevan_giftnew = (ImageView) v.findViewById(R.id.ixrevan_giftnew);
					v.setTag(holder_two);
				} else {
					holder_two = (ViewHolderTwo) v.getTag();
				}
				holder_two.ixrevan_giftname.setText(result.getName());
				holder_two.ixrevan_giftdetail.setText(result.getDetail());
				// Same rebinding as the claim button: viewing fetches this row's gift code through
				// getGiftDetailAsyTask.
				holder_two.ixrevan_lookgift
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.showDialog(that, "查看礼包");
								new getGiftDetailAsyTask(result.getGiftid()).execute();
							}
						});

				// Same new-badge rule as the unclaimed row.
				if(!TextUtils.isEmpty(Cache.getInstance().getNewdecuation())){
					if(Long.parseLong(Cache.getInstance().getNewdecuation())>0){
						if(TimeUtil.getDays(result.getUp_time())<Long.parseLong(Cache.getInstance().getNewdecuation())){
							holder_two.ixrevan_giftnew.setVisibility(View.VISIBLE);
						}else{
							holder_two.ixrevan_giftnew.setVisibility(View.GONE);
						}
					}
				}else{
					holder_two.ixrevan_giftnew.setVisibility(View.GONE);
				}
			}
			return v;
		}

		/**
		 * Parses is_pick on each call: 0 and 1 select the two layouts, and any other number gives
		 * -1.
		 */
		@Override
		public int getItemViewType(int position) {
			Log.i("debug", "position=" + position);
			switch (Integer.parseInt(giftInfoList.get(position).getIs_pick())) {
			case 0:
				return TYPE_ONE;
			case 1:
				return TYPE_TWO;
			default:
				return -1;
			}
		}

		/**
		 * Flips the row at position to picked, and notifyDataSetChanged makes getView rebuild it
		 * with the claimed layout.
		 */
		public void update(int position, ListView listview) {
			giftInfoList.get(position).setIs_pick("1");
			notifyDataSetChanged();
		}
	}

}
