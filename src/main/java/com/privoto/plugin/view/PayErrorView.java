/*
 * Builds the screen shown after a payment fails. The constructor inflates the layout, looks up its
 * widgets and makes this view their click handler, then fills in the title and a notice in two
 * colours. Clicking the help icon pushes a help-centre web view, using the help URL from the
 * cache, onto the activity's view stack. Clicking the back-to-game text reports a failed pay
 * result to every registered SDK listener, calls the back-to-game callback and finishes the
 * activity. An inner task can send grant_id to the card-unlock call and pops the current view when
 * the server reports success.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayErrorView extends BaseView
{
	public Activity acontext;
	public Activity that;
	private ImageView lb_security_back;
	private ImageView ixrevan_iv_close;
	private TextView ixrevan_left_title;
	private TextView ixrevan_backgame;
	private TextView ixrevan_tv_payerror;
	private List<IGBSDKListener> mlisteners;
	private OnBackToGameListener onBackToGameListener;
	/**
	 * Sent as the only field of the unlock request built in UnlockCardAsyTask. Set it through
	 * setGrant_id before that task runs.
	 */
	private String grant_id ="";

	public interface OnBackToGameListener
	{
		public void backToGame ();
	}

	public void setOnBackToGameListener (OnBackToGameListener onBackToGameListener)
	{
		this.onBackToGameListener = onBackToGameListener;
	}

	public PayErrorView (Activity acontext, Activity that, List<IGBSDKListener> mlisteners)
	{
		this.acontext = acontext;
		this.that = that;
		this.mlisteners = mlisteners;
		inflater = (LayoutInflater) acontext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate (R.layout.ixrevan_payerrortip, null);
		// initUI must run first, because initData writes to the widgets that initUI looks up.
		initUI ();
		initData ();
	}
	
	public void setGrant_id(String grant_id){
		this.grant_id = grant_id;
	}

	private void initData ()
	{
		ixrevan_iv_close.setImageResource (R.drawable.ixrevan_payhelp);
		// INVISIBLE keeps the back arrow's space in the title bar. An invisible view gets no
		// clicks, so onClick has no branch for it.
		lb_security_back.setVisibility (View.INVISIBLE);
		ixrevan_left_title.setText ("付款");
		String noticeMessage = ".若未支付,回到游戏后,本次支付使用的抵扣卷将冻结30分钟。";
		SpannableString builder = new SpannableString (noticeMessage);
		// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan (Color.parseColor ("#999999"));
		ForegroundColorSpan foregroundColorSpanone = new ForegroundColorSpan (Color.parseColor ("#ff6700"));
		ForegroundColorSpan foregroundColorSpantwo = new ForegroundColorSpan (Color.parseColor ("#999999"));
		ForegroundColorSpan foregroundColorSpanthree = new ForegroundColorSpan (Color.parseColor ("#ff6700"));
		// The notice is coloured in four runs by character offset: grey for 0–16, orange for
		// 16–21, grey for 21–25, then orange from 25 to one character before the end. Editing the
		// message text changes which words each run covers.
		builder.setSpan (foregroundColorSpan, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan (foregroundColorSpanone, 16, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan (foregroundColorSpantwo, 21, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan (foregroundColorSpanthree, 25, noticeMessage.length () - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ixrevan_tv_payerror.setText (builder);
	}

	private void initUI ()
	{
		lb_security_back = (ImageView) content_view.findViewById (R.id.lb_security_back);
		ixrevan_iv_close = (ImageView) content_view.findViewById (R.id.ixrevan_iv_close);
		ixrevan_left_title = (TextView) content_view.findViewById (R.id.ixrevan_left_title);
		ixrevan_backgame = (TextView) content_view.findViewById (R.id.ixrevan_backgame);
		ixrevan_tv_payerror = (TextView) content_view.findViewById (R.id.ixrevan_tv_payerror);
		lb_security_back.setOnClickListener (this);
		ixrevan_iv_close.setOnClickListener (this);
		ixrevan_backgame.setOnClickListener (this);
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
		// Widgets are matched by id, so a view that is null or has a different id falls through to
		// the next branch.
		if (ixrevan_iv_close != null && ixrevan_iv_close.getId () == v.getId ())
		{
			baseActivity.pushSingleView (new FloatWebView (baseActivity, that, null,  Cache.getInstance().getHtmlLink().getHelpUrl(), "帮助中心", false).getContentView ());
		}
		else if (ixrevan_backgame != null && ixrevan_backgame.getId () == v.getId ())
		{
			Response response = new Response ();
			response.setCode (Constants.IXREVAN_RESULT_CODE_ERROR);
			response.setMsg ("支付失败");
			// Every listener gets the failure response before the callback runs and the activity
			// finishes. mlisteners must not be null.
			for (IGBSDKListener lis : mlisteners)
			{
				lis.onPayResult (response);
			}
			// onBackToGameListener has no default, so setOnBackToGameListener must be called
			// before this button can be pressed.
			this.onBackToGameListener.backToGame ();
			baseActivity.finish ();
		}
	}

	/**
	 * doInBackground builds {"grant_id": grant_id} and calls unLockCard off the main thread.
	 * onPostExecute runs on the main thread, dismisses the shared progress dialog and acts on the
	 * reply.
	 */
	public class UnlockCardAsyTask extends AsyncTask<Void, Void, Map<String, Object>>
	{

		@Override
		protected Map<String, Object> doInBackground (Void... params)
		{
			JSONObject pmJsonObject = new JSONObject ();
			try
			{
				pmJsonObject.put ("grant_id", grant_id);
			}
			catch (JSONException e)
			{
				e.printStackTrace ();
			}
			return GetDataImpl.getInstance (acontext).unLockCard (pmJsonObject.toString ());
		}

		@Override
		protected void onPostExecute (Map<String, Object> result)
		{
			DialogUtil.dismissDialog ();
			if (result != null && !result.isEmpty ())
			{

				// Because of String.valueOf, a numeric 0 and the string "0" both match. For
				// example, an Integer 0 becomes "0".
				final String state = String.valueOf (result.get ("code"));
				if ("0".equals (state))
				{
					Map<String, Object> data = (Map<String, Object>) result.get ("data");
					// A Boolean true or the string "true" counts as unlocked and pops the current
					// view. Any other value, including a missing flag (which reads "null"), shows
					// an unlock-failed toast.
					if (String.valueOf (data.get ("flag")).equals ("true"))
					{
						((BaseActivity) (acontext)).popViewFromStack ();
					}
					else
					{
						T.showShort (acontext, "解锁失败");
					}
				}
				else
				{
					T.showShort (acontext, String.valueOf (result.get ("msg")));
				}
			}
			else
			{
				// A null or empty reply is only logged. The user sees no message.
				Logger.msg ("网络请求失败请重试");
			}
		}

	}
}
