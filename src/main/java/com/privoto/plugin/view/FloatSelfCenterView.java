/*
 * Builds the floating-ball personal-center page. It inflates a layout, fills the ID and account
 * labels from the Cache singleton, and shows a grid of FloatViewConfig entries. Tapping an entry
 * either pushes another view onto the hosting BaseActivity's stack or opens a web page. Both
 * constructors run initUI before initData, because initData writes into the widgets that initUI
 * looks up. When a recharge or gift entry is opened while Cache reports unread items, the tapped
 * red dot is hidden and a background task sends a read receipt; on success it resets the unread
 * value in Cache.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.FloatViewConfig;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.view.adapter.FloatViewAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球部分
 */
public class FloatSelfCenterView extends BaseView {
    /**
     * Every handler casts acontext to BaseActivity, so callers must pass a BaseActivity; that and
     * mlisteners are passed on to the child views this page creates.
     */
    private Activity acontext;
    private GridView mGridView;
    private TextView lb_userphone, lb_userid;
    private Button ixrevan_btn_logout;//退出
    private ImageView ixrevan_iv_close;//返回

    /**
     * Only the exact string "unbind" changes behaviour; null or any other value sends the settings
     * entry to SelfCenterSettingView.
     */
    private String isBind;//绑定状态，为"unbind"时设置项进入解绑界面

    private Activity that;
    private List<IGBSDKListener> mlisteners;

    /**
     * This constructor leaves isBind null, so the settings entry always opens the normal settings
     * view.
     */
    public FloatSelfCenterView(Activity context, Activity that, List<IGBSDKListener> listener) {
        this.acontext = context;
        this.that = that;
        this.mlisteners = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_float_selfinfo, null);
        initUI();
        initData();
    }


    /**
     * Stores the bind state before initData wires the grid click handler that reads it.
     */
    public FloatSelfCenterView(Activity context, Activity that, List<IGBSDKListener> listener, String isBind) {
        this.acontext = context;
        this.that = that;
        this.mlisteners = listener;
        this.isBind = isBind;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_float_selfinfo, null);
        initUI();
        initData();
    }


    /**
     * 初始化UI
     */
    private void initUI() {
        ixrevan_btn_logout = content_view.findViewById(R.id.ixrevan_btn_logout);
        ixrevan_iv_close = content_view.findViewById(R.id.ixrevan_iv_close);
        lb_userphone = content_view.findViewById(R.id.lb_userphone);
        lb_userid = content_view.findViewById(R.id.lb_userid);
        // Both buttons share this object as their listener; onClick tells them apart by view id.
        ixrevan_btn_logout.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
        mGridView = content_view.findViewById(R.id.gridView);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The ID label prefers uid and falls back to cuid; if both are empty, setText is never
        // called and the label keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(Cache.getInstance().getCache().getUid())) {
            lb_userid.setText("ID:" + Cache.getInstance().getCache().getUid());
        } else if (!TextUtils.isEmpty(Cache.getInstance().getCache().getCuid())) {
            lb_userid.setText("ID:" + Cache.getInstance().getCache().getCuid());
        }
        lb_userphone.setText("账号：" + Cache.getInstance().getCache().getPhone());


        /**
         * 给适配器初始化数据
         */
        mGridView.setAdapter(new FloatViewAdapter(acontext, Cache.getInstance().getmFloatViewConfig()));

        /**
         * GrideView的点击事件
         */
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                FloatViewConfig bean = (FloatViewConfig) parent.getAdapter().getItem(position);
                // The red dot is looked up inside the tapped cell, so hiding it affects only that
                // entry.
                ImageView iv_dot = view.findViewById(R.id.gridView_red_dot);
                final BaseActivity activity = (BaseActivity) acontext;
                // Dispatch has two levels: category "1" picks a fixed SDK screen by nameId, and
                // category "2" handles URL entries. Any other category or nameId does nothing.
                switch (bean.getCategory()) {
                    case "1"://1.固定跳转类型（设置 充值 礼包）
                        switch (bean.getNameId()) {
                            case "1"://设置
                                if (isBind != null && isBind.equals("unbind")) {
                                    activity.pushView2Stack(new UnBindPhoneView(activity, that, mlisteners).getContentView());
                                } else {
                                    activity.pushView2Stack(new SelfCenterSettingView(acontext, that, mlisteners).getContentView());
                                }
                                break;
                            case "2"://充值
                                PayCardView payCardView = new PayCardView(acontext, that, mlisteners, "2", "", "", "");
                                activity.pushView2Stack(payCardView.getContentView());
                                // The dot is cleared and the receipt sent only when the cached
                                // unread value is non-null and not "0": for example, "3" starts
                                // the task, while "0" or null skips it.
                                if (Cache.getInstance().getDeductionUnRead() != null && !Cache.getInstance().getDeductionUnRead().equals("0")) {
                                    iv_dot.setVisibility(View.INVISIBLE);
                                    new deleteCardReceiverAsyTask().execute();
                                }
                                break;
                            case "3"://礼包
                                GiftListView giftView = new GiftListView(acontext, that, mlisteners);
                                activity.pushView2Stack(giftView.getContentView());
                                if (Cache.getInstance().getGiftUnRead() != null && !Cache.getInstance().getGiftUnRead().equals("0")) {
                                    iv_dot.setVisibility(View.INVISIBLE);
                                    new deleteGiftReadAsyTask().execute();
                                }
                                break;
                        }
                        break;
                    case "2"://跳转类型2：url类型
                        switch (bean.getNameId()) {
                            // For nameId "7", this activity is finished first and GBSDKManager is
                            // then asked to show its kefu activity; the entry's URL is not loaded.
                            case "7":
                                ((BaseActivity) acontext).finish();
                                GBSDKManager.getInstance().showKefuActivity();
                                break;
                            default:
                                //1.创建webView
                                FloatWebView webView = new FloatWebView(activity, that, null, bean.getUrl(), bean.getName(), false);
                                //2.将webView单独放进页面中
                                activity.pushSingleView(webView.getContentView());
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 获取当前contentView
     *
     * @return
     */
    public View getContentView() {
        return content_view;
    }

    /**
     * 监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Close finishes the hosting activity; logout picks its next screen by whether a phone
        // number is cached.
        BaseActivity mActivity = (BaseActivity) acontext;
        //返回
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == view.getId()) {
            ((BaseActivity) acontext).finish();
        }
        //退出
        if (ixrevan_btn_logout != null && ixrevan_btn_logout.getId() == view.getId()) {
            // With no cached phone, LogoutUnbindView opens in "logout" mode; with one,
            // ChangeAccountView opens with type "2".
            if (TextUtils.isEmpty(Cache.getInstance().getCache().getPhone())) {
                mActivity.pushView2Stack(new LogoutUnbindView(acontext, that, mlisteners, "logout").getContentView());
            } else {
                mActivity.pushView2Stack(new ChangeAccountView(acontext, that, "2", null).getContentView());
            }
        }
    }

    /**
     * 礼包已读回执
     */
    public class deleteGiftReadAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            // The request body is a JSON string keyed c_user_id; a JSONException from put is only
            // printed, and the request still goes out with whatever params holds.
            JSONObject params = new JSONObject();
            try {
                params.put("c_user_id", Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on the AsyncTask worker thread; the returned map is delivered to onPostExecute
            // on the main thread.
            return GetDataImpl.getInstance(acontext).uptGiftRead(params.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // The dialog is dismissed whatever the outcome. A null or empty map returns here
            // without touching Cache, so the dot stays hidden while the cached unread value is
            // unchanged.
            DialogUtil.dismissDialog();
            if (result == null || result.isEmpty()) {
                return;
            }
            // code is compared as a string, so an Integer 0 and a String "0" both count as
            // success; any other code passes the server's msg to T.showShort.
            String code = String.valueOf(result.get("code"));
            if ("0".equals(code)) {
                Cache.getInstance().setGiftUnRead("0");
            } else {
                T.showShort(acontext, String.valueOf(result.get("msg")));
            }
        }
    }

    /**
     * 删除卡回执
     */
    public class deleteCardReceiverAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            JSONObject params = new JSONObject();
            try {
                // This receipt keys on uid, unlike the gift receipt, which sends cuid.
                params.put("user_id", Cache.getInstance().getCache().getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(acontext).deleteCardReceiver(params.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result == null || result.isEmpty()) {
                return;
            }
            String code = String.valueOf(result.get("code"));
            if ("0".equals(code)) {
                // 获取数据列表
                Map<String, Object> mData = (Map<String, Object>) result.get("data");
                // Success also requires data to be a map carrying a Boolean flag; the deduction
                // unread value is reset to "0" only when that flag is true.
                boolean flag = (Boolean) mData.get("flag");
                if (flag == true) {
                    Cache.getInstance().setDeductionUnRead("0");
                }
            } else {
                T.showShort(acontext, String.valueOf(result.get("msg")));
            }
        }
    }
}
