/*
 * Grid adapter for the floating menu. Each FloatViewConfig becomes a cell with an icon and a name,
 * and the gift and coupon items also get a colored count and an unread dot. The constructor reads
 * the gift and deduction counts from Cache once and prebuilds their styled labels. getView
 * recycles cells through ViewHolder and fills them from those labels and the Cache unread values.
 */
package com.privoto.plugin.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.FloatViewConfig;
import com.privoto.plugin.utils.ImageHelper;

import java.util.List;

public class FloatViewAdapter extends BaseAdapter {
	private List<FloatViewConfig> mFloatViewConfigs;
	private Context mContext;
	/**
	 * Null when the count is empty or "0". Both labels are built only in the constructor, so a
	 * later change in Cache appears only in a new adapter.
	 */
	private SpannableString cardSpan = null;
	private SpannableString giftSpan = null;
	public FloatViewAdapter(Context mContext,List<FloatViewConfig> arr) {
		this.mContext = mContext;
		this.mFloatViewConfigs = arr;
		String giftCount = Cache.getInstance().getGiftCount();
		if(!TextUtils.isEmpty(giftCount)&&!giftCount.equals("0")){
			 // For giftCount "5" the text is "可领5个 " (length 5): indices 0–1 are grey, 2–3 ("5个")
			 // green, and the trailing space grey.
			 giftSpan = new SpannableString("可领"+giftCount+"个 ");
			ForegroundColorSpan span_front = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
			ForegroundColorSpan span_middle = new ForegroundColorSpan(Color.parseColor("#3ec234"));
			ForegroundColorSpan span_last = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
			giftSpan.setSpan(span_front, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			giftSpan.setSpan(span_middle, 2, giftSpan.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			giftSpan.setSpan(span_last, giftSpan.length()-1, giftSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		String deductionCount = Cache.getInstance().getDeductionCount();
		if(!TextUtils.isEmpty(deductionCount)&&!deductionCount.equals("0")){
			 // For deductionCount "3" the text "剩余3张" has length 4: indices 0–1 are grey, the
			 // digit at 2 green and the unit at 3 grey. Longer counts widen only the green part.
			 cardSpan = new SpannableString("剩余"+deductionCount+"张");
			 ForegroundColorSpan span_front = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
			 ForegroundColorSpan span_middle = new ForegroundColorSpan(Color.parseColor("#3ec234"));
			 ForegroundColorSpan span_last = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
			 cardSpan.setSpan(span_front, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 cardSpan.setSpan(span_middle, 2, cardSpan.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 cardSpan.setSpan(span_last, cardSpan.length()-1,cardSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
	}

	@Override
	public int getCount() {
		return mFloatViewConfigs.size();
	}

	@Override
	public Object getItem(int position) {
		return mFloatViewConfigs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ixrevan_gridview_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.gridView_img);
			holder.txt = (TextView) convertView.findViewById(R.id.gridView_txt);
			holder.remark = (TextView) convertView.findViewById(R.id.gridView_remark);
			holder.dot = (ImageView) convertView.findViewById(R.id.gridView_red_dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageHelper.getInstance().load(holder.icon, mFloatViewConfigs.get(position).getIcon(), null);
		holder.txt.setText(mFloatViewConfigs.get(position).getName());
		// nameId "3" is the gift item and "2" the coupon item; every other id hides both the
		// remark and the dot.
		switch (mFloatViewConfigs.get(position).getNameId()) {
		case "3":
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText(giftSpan);
			// The dot is shown only when the unread value is present and not "0".
			if(Cache.getInstance().getGiftUnRead()==null||Cache.getInstance().getGiftUnRead().equals("0")){
				holder.dot.setVisibility(View.INVISIBLE);
			}else{
				holder.dot.setVisibility(View.VISIBLE);
			}	
			break;
		case "2":
			holder.remark.setVisibility(View.VISIBLE);
			if(cardSpan==null){
				// With no coupon count, the cell shows a fixed no-coupon text instead.
				holder.remark.setText("暂无抵扣券");
			}else {
				holder.remark.setText(cardSpan);
			}
			
			if(Cache.getInstance().getDeductionUnRead()==null||Cache.getInstance().getDeductionUnRead().equals("0")){
				holder.dot.setVisibility(View.INVISIBLE);
			}else{
				holder.dot.setVisibility(View.VISIBLE);
			}
			break;
		default:
			// Visibility is reset explicitly because a recycled cell may still show the remark or
			// dot left from a gift or coupon position.
			holder.remark.setVisibility(View.INVISIBLE);
			holder.dot.setVisibility(View.INVISIBLE);
			break;
		}
		return convertView;
	}

	/**
	 * Stores the four child views in the cell's tag, so findViewById runs only when a cell is
	 * first inflated.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView txt;
		TextView remark;
		ImageView dot;
	}

}
