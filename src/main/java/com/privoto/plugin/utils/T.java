/*
 * Shows toast messages. showShort and showLong build a new system toast on every call. show
 * inflates a layout supplied by the caller, which must contain the ixrevan_logintoast background,
 * tip and cancel views. It sizes the background and places one reused Toast near the top of the
 * screen.
 */
package com.privoto.plugin.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privoto.plugin.R;

public class T {
	private T() {
		throw new UnsupportedOperationException("T cannot be instantiated");
	}

	/**
	 * Reused across show calls, so later calls replace the view and duration of the same Toast,
	 * which keeps the Context from its first call.
	 */
	private static Toast toast = null;

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	// 自定义布局的登录Toast
	public static void show(Context context, CharSequence showText,
			int layoutId, int toastShowTime, View.OnClickListener cancel) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		RelativeLayout bg = (RelativeLayout) view
				.findViewById(R.id.ixrevan_logintoast_bg);
		// The sizes are converted from dp, so the banner is 280 by 43 dp on every screen density.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				AppHelper.dip2px(context, 280), AppHelper.dip2px(context, 43));
		bg.setLayoutParams(params);

		if (view == null) {
			return;
		}
		TextView text = (TextView) view.findViewById(R.id.ixrevan_logintoast_tip);
		text.setText(showText);

		ImageView cancelBtn = (ImageView) view
				.findViewById(R.id.ixrevan_logintoast_cancle);
		cancelBtn.setOnClickListener(cancel);

		if (toast == null) {
			toast = new Toast(context);
		}
		// toastShowTime goes straight to setDuration, so it takes Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(toastShowTime);
		toast.setGravity(Gravity.TOP, 0, AppHelper.dip2px(context, 30));
		toast.setView(view);
		toast.show();
	}

}
