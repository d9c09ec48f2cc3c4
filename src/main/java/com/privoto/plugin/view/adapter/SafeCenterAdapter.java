/*
 * List adapter for the safety-center entries. Each FloatViewConfig gives a row with its name and
 * an icon, and rows are recycled through ViewHolder.
 */
package com.privoto.plugin.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.FloatViewConfig;
import com.privoto.plugin.utils.ImageHelper;

import java.util.List;

public class SafeCenterAdapter extends BaseAdapter {
	private List<FloatViewConfig> mFloatViewConfigs;
	private Context mContext;
	
	public SafeCenterAdapter(Context mContext,List<FloatViewConfig> arr) {
		this.mContext = mContext;
		this.mFloatViewConfigs = arr;
		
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
		// Row ids are the positions themselves, so an id follows the position rather than the
		// entry.
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise the ViewHolder
		// stored in its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ixrevan_safe_center_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.gridView_img);
			holder.txt = (TextView) convertView.findViewById(R.id.gridView_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The remote icon load is requested first, and for nameIds "1" to "5" a bundled drawable
		// is then set on the same view. Other ids get only the loaded icon.
		ImageHelper.getInstance().load(holder.icon, mFloatViewConfigs.get(position).getIcon(), null);
		holder.txt.setText(mFloatViewConfigs.get(position).getName());
		
		switch (mFloatViewConfigs.get(position).getNameId()) {
		case "1":
			holder.icon.setImageResource(R.drawable.ixrevan_resetpassword);
			break;
		case "2":
			holder.icon.setImageResource(R.drawable.ixrevan_changephone);
			break;
		case "3":
			holder.icon.setImageResource(R.drawable.ixrevan_payrecord);
			break;
		case "4":
			holder.icon.setImageResource(R.drawable.ixrevan_person_icon);
			break;
		case "5":
			holder.icon.setImageResource(R.drawable.ixrevan_set_account);
			break;

		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Holds the icon and text views, found once for each inflated row.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView txt;
	}

}
