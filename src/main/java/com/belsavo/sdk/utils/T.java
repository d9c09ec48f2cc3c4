/*
 * Toast helpers that post each toast to the main thread through XQSDK.runOnMainThread. The shared
 * static isShow flag gates the variants that add the 【提示!】 prefix, and only showLong refreshes it
 * from the SDKParams debug value, so showShort and showAlwaysLong use whatever value was last set.
 * The NoTitle variants ignore the flag and show the bare message.
 */
package com.belsavo.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.bean.SDKParams;

public class T {
	
	private T() {
		throw new UnsupportedOperationException("T cannot be instantiated");
	}

	public static boolean isShow = true;

	private static void init(Context context){
		SDKParams sdkParams = XQSDK.getInstance().getSDKParams();
		// An unset debug value counts as true, so toasts show unless debug is explicitly false.
		isShow = sdkParams.getBoolean("debug") == null ? true : sdkParams.getBoolean("debug");
	}
	
	public static void showShort(final Context context, final CharSequence message) {
		if (isShow) {
			XQSDK.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "【提示!】"+String.valueOf(message),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showAlwaysShortNoTitle(final Context context, final CharSequence message) {
		XQSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void showLong(final Context context, final CharSequence message) {
		init(context);
		if (isShow) {
			XQSDK.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "【提示!】"+String.valueOf(message),
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void showAlwaysLongNoTitle(final Context context, final CharSequence message) {
		XQSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showAlwaysLong(final Context context, final CharSequence message) {
		if (isShow) {
			// The prefix is added here, and the unconditional NoTitle variant then does the
			// posting.
			showAlwaysLongNoTitle(context, "【提示!】"+message);
		}
	}
}
