/*
 * Counts down on a TextView, showing the label with the whole seconds left on each tick. When time
 * runs out it restores the plain label and fires the view's click handler, so the click action
 * runs by itself.
 */
package com.privoto.plugin.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeClock extends CountDownTimer {
	private TextView button;
	private String txt = "跳过";

	/**
	 * 参数 millisInFuture 表示倒计时的总时长(毫秒), 例如 millisInFuture=1000 表示1秒; 参数
	 * countDownInterval 表示每隔多少毫秒调用一次 onTick 方法, 例如: countDownInterval =1000 ;
	 * 表示每1000毫秒调用一次onTick()
	 */
	public TimeClock(TextView button, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 4999 ms left shows the label followed by 4.
		button.setText(txt + " " + millisUntilFinished / 1000);
	}

	@Override
	public void onFinish() {
		button.setText(txt);
		button.performClick();
	}
}
