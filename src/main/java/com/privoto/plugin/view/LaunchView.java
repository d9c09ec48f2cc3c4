/*
 * Shows a launch advertisement: first a loading spinner while the ad is fetched, then either an
 * image ad with a close control or a text ad pushed onto the activity's view stack. The
 * constructor stores the listener in LoginActivity's static field, inflates the layout, finds the
 * widgets and starts LaunchAsyTask. When no ad data arrives, the listener's onSuccess is called
 * right away. For an image ad, imageLoaded sets the click action and may start a countdown in
 * LoginActivity.timeClock. setCloseWindowOnClick supplies what the close control does.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.ImageHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.TimeClock;

import java.util.Map;

import org.json.JSONObject;

/**
 * 启动页
 */
public class LaunchView extends BaseView {
	private Activity act;
	private Activity that;
	private ImageView imageView;
	private TextView floatClose;
	private RelativeLayout launchImageView;
	private RelativeLayout launchLoadingView;
	private ImageView circleIcon;


	/**
	 * The listener goes into a static field on LoginActivity, so it outlives this view and is
	 * replaced by the next LaunchView created.
	 */
	public LaunchView(Activity act, Activity that, LoginActivity.LaunchViewListener launchViewListener) {
		this.act = act;
		this.that = that;
		LoginActivity.launchViewListener = launchViewListener;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(R.layout.ixrevan_float_adt, null);
		initUI();
		initData();
	}

	private void initData() {
		showLoadingView();
		new LaunchAsyTask().execute();
	}

	private void initUI() {
		imageView = (ImageView) content_view.findViewById(R.id.lb_float_iv);
		floatClose = (TextView) content_view.findViewById(R.id.guibeitime_close);
		launchImageView = (RelativeLayout) content_view.findViewById(R.id.lb_launch_image_view);
		launchLoadingView = (RelativeLayout) content_view.findViewById(R.id.lb_launch_loading_view);
		circleIcon = (ImageView) content_view.findViewById(R.id.lb_circle_iv);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * 显示Loading界面
	 */
	private void showLoadingView() {
		// Hides the image area and starts the spinner's rotation before showing the loading area.
		launchImageView.setVisibility(View.GONE);
		circleIcon.startAnimation(DialogUtil.rotaAnimation());
		launchLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示启动图片界面
	 */
	private void showLaunchView() {
		launchImageView.setVisibility(View.VISIBLE);
		launchLoadingView.setVisibility(View.GONE);
	}

	/**
	 * 显示广告图片
	 */
	private void showImage(final Map<String,Object> dataMap) {
		// Only category "1" is loaded as an image from pic_shu. Any other value, including a
		// missing one read as "null", opens the text ad view instead.
		String type = String.valueOf(dataMap.get("category"));
		String pic_shu = String.valueOf(dataMap.get("pic_shu"));
		if(type.equals("1")){
			// Failure, success and cancellation all call imageLoaded, so the launch area and the
			// close control appear even when the image does not load.
			ImageHelper.getInstance().load(imageView,pic_shu, new ImageHelper.ImageListener(){
				@Override
				public void onLoadingFailed(String s, View view, String s1) {
					imageLoaded(dataMap);
				}

				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFinished(String s, View view, Bitmap bitmap) {
					imageLoaded(dataMap);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					imageLoaded(dataMap);
				}
			});
		}else{
			// The text ad path does not call the listener's onSuccess here.
			AdvWithTextView advwithtext = new AdvWithTextView(act,that,dataMap);
			((BaseActivity) act).pushView2Stack(advwithtext.getContentView());
		}
	}

	/**
	 * 广告加载完成
	 */
	private void imageLoaded(Map<String,Object> dataMap){
		showLaunchView();
		imageOnclick(dataMap);
		String close_type = String.valueOf(dataMap.get("close_type"));
		String close_time = String.valueOf(dataMap.get("close_time"));

		// close_type "1" allows closing at once. Otherwise close_time is a count in seconds,
		// turned into milliseconds with a 1000 ms tick; for example "5" gives a 5000 ms countdown
		// and "2.5" a 2500 ms one. A close_time that is not such a number (missing, for example)
		// also allows closing at once.
		if(close_type.equals("1") || !close_time.matches("\\d+(\\.\\d+)?")){
			floatClose.setText("关闭");
		} else{
			LoginActivity.timeClock = new TimeClock(floatClose, (long) (Double.parseDouble(close_time)*1000), 1000);
			LoginActivity.timeClock.start();
		}
	}

	/**
	 * 点击广告图片做响应
	 */
	private void imageOnclick(final Map<String,Object> dataMap) {
		String hasDetail = String.valueOf(dataMap.get("has_detail"));
		// A click acts only when has_detail is not "1" and detail_url is non-empty. With
		// has_detail "1", no click listener is set here.
		if(!hasDetail.equals("1")){//无详情
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dataMap.get("detail_url") != null && !"".equals(String.valueOf(dataMap.get("detail_url")))){
						web("",String.valueOf(dataMap.get("detail_url")));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Shows URL in a FloatWebView through BaseActivity.pushSingleView.
	 */
	public void web(String title, String URL) {
		FloatWebView webview = new FloatWebView(act, that, null, URL, "", false);
		((BaseActivity) act).pushSingleView(webview.getContentView());
	}

	/**
	 * 设置关闭按钮的点击事件
	 */
	public void setCloseWindowOnClick(View.OnClickListener clickListener){
		// floatClose gets no other click listener in this class, so the owner must call this for
		// the close text to do anything.
		floatClose.setOnClickListener(clickListener);
	}

	private class LaunchAsyTask extends AsyncTask<Void,Void,Map<String,Object>> {
		@Override
		protected Map<String,Object> doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			// The ad request sends an empty JSON object.
			return GetDataImpl.getInstance(act).getAdv(json.toString());
		}

		@Override
		protected void onPostExecute(Map<String,Object> result) {
			// The spinner area is hidden on every outcome.
			launchLoadingView.setVisibility(View.GONE);
			if (result != null && !result.isEmpty()) {
				if ("0".equals(String.valueOf(result.get("code")))) {
					final Map<String, Object> data = (Map<String, Object>) result.get("data");
					if(data != null && !data.isEmpty()){
						showImage(data);
						return;
					}
				}else{
					Logger.msg(String.valueOf(result.get("msg")));
				}
			} else {
				Logger.msg("获取广告页服务器端异常");
			}
			// Reached when the request fails, returns an error code or returns no data, so
			// onSuccess is called without any ad being shown.
			if (LoginActivity.launchViewListener != null) {
				LoginActivity.launchViewListener.onSuccess();
			}
		}

	}
}
