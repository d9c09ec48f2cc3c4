/*
 * Builds a screen that lists coupon cards fetched page by page from the server through
 * GetDataImpl.getCardUneffective. The constructor inflates the layout, binds the child views,
 * attaches the adapter and the load-more listener, shows a progress dialog and then fires the
 * first request. Each GetCardUneffectiveAsyTask sends the user id, pageNo and pageSize, and on the
 * UI thread turns the returned list into CardInfo objects. Those objects are appended to
 * cardInfoList, which CardAdapter renders directly. pageNo and canLoadMore carry the paging state
 * between one request and the next, and the list's load-more callback only starts another request
 * while canLoadMore is true.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.CardInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.LoadMoreListView;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page that the hosting BaseActivity pushes onto its view stack; the back and close icons route
 * through onClick to that activity.
 */
public class CardUneffectiveView extends BaseView {
    public Activity acontext;
    public Activity that;
    private List<IGBSDKListener> mlisteners;
    /**
     * Starts at 1 and goes up only after a non-empty page arrives, so a failed or empty response
     * leaves it unchanged and the next load-more asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Cleared when a page brings fewer than 20 entries or none at all; while false, onLoadMore
     * only resets the list footer.
     */
    private boolean canLoadMore = true; // 是否可以加载更多
    /**
     * Sent to the server as a string; onPostExecute tests the page length against the literal 20,
     * so the two must be changed together.
     */
    private String pageSize = "20";
    private TextView ixrevan_left_title;
    private ImageView lb_security_back;
    private LoadMoreListView ixrevan_lv_card;
    private ImageView ixrevan_iv_close;
    private TextView ixrevan_nopayrecord;
    /**
     * Accumulates every page received so far; the adapter reads it by position, and onPostExecute
     * adds to it on the UI thread.
     */
    private List<CardInfo> cardInfoList;
    private CardAdapter cardAdapter;

    /**
     * The order matters: content_view must exist before initUI looks up its children, and initData
     * needs those children to attach the adapter. The dialog shown here is dismissed by the task's
     * onPostExecute.
     */
    public CardUneffectiveView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners) {
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_uneffectivecard, null);
        initUI();
        initData();
        // Only the first request shows the dialog; load-more requests rely on the list footer
        // instead, although onPostExecute dismisses the dialog on every result.
        DialogUtil.showDialog(that, "获取已失效抵扣券");
        getCardUneffective();
    }

    private void initData() {
        ixrevan_left_title.setText("抵扣券");
        cardInfoList = new ArrayList<CardInfo>();
        cardAdapter = new CardAdapter();
        ixrevan_lv_card.setAdapter(cardAdapter);
        // When no more pages are available, setLoadCompleted is still called so the footer leaves
        // its loading state instead of spinning.
        ixrevan_lv_card.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    getCardUneffective();
                } else {
                    ixrevan_lv_card.setLoadCompleted();
                }
            }
        });

    }

    private void initUI() {
        lb_security_back = (ImageView) content_view.findViewById(R.id.lb_security_back);
        ixrevan_iv_close = (ImageView) content_view.findViewById(R.id.ixrevan_iv_close);
        ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
        ixrevan_lv_card = (LoadMoreListView) content_view.findViewById(R.id.ixrevan_lv_card);
        ixrevan_nopayrecord = (TextView) content_view.findViewById(R.id.ixrevan_nopayrecord);
        lb_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {
        // Matches on view ids. Back pops this page from the activity's stack and close finishes
        // the whole activity; both casts assume acontext is a BaseActivity.
        if (lb_security_back != null && lb_security_back.getId() == v.getId()) {
            ((BaseActivity) acontext).popViewFromStack();
        }
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == v.getId()) {
            ((BaseActivity) acontext).finish();
        }
    }

    /**
     * 网络请求  获取已失效抵扣券
     */
    private void getCardUneffective() {
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        new GetCardUneffectiveAsyTask().execute();
    }

    /**
     * doInBackground runs off the main thread and reads pageNo at the moment it runs;
     * onPostExecute runs on the UI thread, which is where all list and paging state is changed.
     */
    public class GetCardUneffectiveAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            // A JSONException is logged and the request is still sent with whatever fields were
            // put before the failure.
            try {
                object.put("user_id", Cache.getInstance().getCache().getUid());
                object.put("pageNo", pageNo);
                object.put("pageSize", pageSize);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).getCardUneffective(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // Dismissed first so the dialog closes whichever branch follows.
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                // String.valueOf makes a numeric 0 and the string "0" both count as success.
                if ("0".equals(String.valueOf(result.get("code")))) {
                    int len = 0;
                    List<Map<String, Object>> listcard = (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("list");
                    // A non-empty page hides the empty-state text, even if it was shown earlier.
                    if (listcard != null && !listcard.isEmpty()) {
                        ixrevan_nopayrecord.setVisibility(View.GONE);
                        len = listcard.size();
                        for (int i = 0; i < len; i++) {
                            Map<String, Object> mapCard = listcard.get(i);
                            CardInfo cardInfo = new CardInfo();
                            cardInfo.setName((String) mapCard.get("name"));
                            cardInfo.setBegdata((String) mapCard.get("beg_date"));
                            cardInfo.setEnddata((String) mapCard.get("end_date"));
                            cardInfo.setDetail((String) mapCard.get("detail"));
                            cardInfo.setType((String) mapCard.get("type"));
                            cardInfo.setVal((String) mapCard.get("val"));
                            // is_usable is cast to Boolean, while every other field is cast to
                            // String.
                            cardInfo.setIsusable((Boolean) mapCard.get("is_usable"));
                            cardInfo.setId((String) mapCard.get("deduction_id"));
                            cardInfo.setIsmin((String) mapCard.get("is_min"));
                            cardInfo.setMinamount((String) mapCard.get("min_amount"));
                            cardInfo.setRestrict_max((String) mapCard.get("restrict_max"));
                            cardInfo.setMax_amount((String) mapCard.get("max_amount"));
                            cardInfo.setGrant_id((String) mapCard.get("grant_id"));
                            cardInfo.setGrant_time((String) mapCard.get("grant_time"));
                            cardInfo.setGame_name((String) mapCard.get("game_name"));
                            cardInfo.setSketch((String) mapCard.get("sketch"));
                            cardInfo.setGrant_status((String) mapCard.get("grant_status"));
                            cardInfo.setNotuseremark((String) mapCard.get("not_use_remark"));
                            // Each card starts collapsed; getView treats "2" as expanded and
                            // anything else as collapsed.
                            cardInfo.setIsshowdetail("1");
                            cardInfo.setIsall((String) mapCard.get("is_all"));
                            cardInfo.setIschoose("1");
                            cardInfoList.add(cardInfo);
                        }
                        // The adapter is notified once, after the whole page has been appended.
                        cardAdapter.notifyDataSetChanged();
                        pageNo++;
                        // Example with 45 cards: pages 1 and 2 bring 20 each, so pageNo becomes 3
                        // and more loading is allowed. Page 3 brings 5, so pageNo becomes 4 and
                        // loading stops. With exactly 40 cards, page 3 comes back empty and the
                        // else branch stops loading instead.
                        if (len < 20) {
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }
                    } else {
                        // The empty-state text appears only when nothing has been loaded at all.
                        // An empty later page keeps the cards already shown.
                        if (cardInfoList.size() == 0) {
                            ixrevan_nopayrecord.setVisibility(View.VISIBLE);
                        }
                        canLoadMore = false;
                    }
                    // Every branch ends with setLoadCompleted so the list footer stops loading
                    // whatever the outcome.
                    ixrevan_lv_card.setLoadCompleted();
                } else {
                    // The server's msg is shown and pageNo is left as it was, so the next
                    // load-more retries the same page.
                    T.showShort(that, String.valueOf(result.get("msg")));
                    ixrevan_lv_card.setLoadCompleted();
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
                ixrevan_lv_card.setLoadCompleted();
            }
        }
    }

    /**
     * Renders one row per entry of cardInfoList, reusing row views through CardHolder tags.
     */
    class CardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cardInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the expand/collapse listener below can capture this row's holder.
            final CardHolder holder;
            final CardInfo info = cardInfoList.get(position);
            // A fresh row is inflated and its children are looked up once. A recycled row takes
            // its cached holder from the tag.
            if (convertView == null) {
                convertView = View.inflate(acontext, R.layout.ixrevan_carditem, null);
                holder = new CardHolder();
                holder.ixrevan_moneytype = (TextView) convertView.findViewById(R.id.ixrevan_moneytype);
                holder.ixrevan_money = (TextView) convertView.findViewById(R.id.ixrevan_money);
                holder.ixrevan_card_name = (TextView) convertView.findViewById(R.id.ixrevan_card_name);
                holder.ixrevan_card_time = (TextView) convertView.findViewById(R.id.ixrevan_card_time);
                holder.ixrevan_tv_cardgame = (TextView) convertView.findViewById(R.id.ixrevan_tv_cardgame);
                holder.ixrevan_card_detail = (TextView) convertView.findViewById(R.id.ixrevan_card_detail);
                holder.ixrevan_use_condition = (TextView) convertView.findViewById(R.id.ixrevan_use_condition);
                holder.ixrevan_iv_detail = (ImageView) convertView.findViewById(R.id.ixrevan_iv_detail);
                holder.ixrevan_warningreason = (TextView) convertView.findViewById(R.id.ixrevan_warningreason);
                holder.ixrevan_iv_warning = (ImageView) convertView.findViewById(R.id.ixrevan_iv_warning);
                holder.ixrevan_iv_choose = (ImageView) convertView.findViewById(R.id.ixrevan_iv_choose);
                holder.ixrevan_rl_watchdetail = (RelativeLayout) convertView.findViewById(R.id.ixrevan_rl_watchdetail);
                holder.ixrevan_card_status = (ImageView) convertView.findViewById(R.id.ixrevan_card_status);
                convertView.setTag(holder);
            } else {
                holder = (CardHolder) convertView.getTag();
            }

            // Type "1" shows the value large with a small suffix after it. Type "2" shows a small
            // currency sign followed by the value in large text. The text sizes swap between the
            // two views to match.
            if (info.getType().equals("1")) {
                holder.ixrevan_moneytype.setText(info.getVal());
                holder.ixrevan_money.setText("折");
                holder.ixrevan_moneytype.setTextSize(29);
                holder.ixrevan_money.setTextSize(11);
            } else if (info.getType().equals("2")) {
                holder.ixrevan_moneytype.setText("¥");
                holder.ixrevan_money.setText(info.getVal());
                holder.ixrevan_moneytype.setTextSize(11);
                holder.ixrevan_money.setTextSize(29);
            }

            // is_all "1" selects one prefix for the game name, and any other value selects the
            // other prefix.
            if (info.getIsall().equals("1")) {
                holder.ixrevan_tv_cardgame.setText(">适应" + info.getGame_name());
            } else {
                holder.ixrevan_tv_cardgame.setText(">仅限" + info.getGame_name());
            }

            holder.ixrevan_card_name.setText(info.getName());
            holder.ixrevan_card_detail.setText(info.getDetail());
            holder.ixrevan_card_time.setText(info.getBegdata() + " - " + info.getEnddata());
            holder.ixrevan_use_condition.setText(info.getSketch());

            // With no detail text, the detail view and arrow are hidden and the toggle row is
            // disabled, so a recycled row cannot expand.
            if (TextUtils.isEmpty(info.getDetail())) {
                holder.ixrevan_card_detail.setVisibility(View.GONE);
                holder.ixrevan_iv_detail.setVisibility(View.GONE);
                holder.ixrevan_rl_watchdetail.setEnabled(false);
            } else {
                holder.ixrevan_rl_watchdetail.setEnabled(true);
                holder.ixrevan_iv_detail.setVisibility(View.VISIBLE);
                // A recycled row shows this card's own state: "2" expanded, anything else collapsed.
                holder.ixrevan_iv_detail.setImageResource(info.getIsshowdetail().equals("2") ? R.drawable.ixrevan_ivcarddetail_top : R.drawable.ixrevan_ivcarddetail_bottom);
                holder.ixrevan_card_detail.setVisibility(info.getIsshowdetail().equals("2") ? View.VISIBLE : View.GONE);
                // A new listener is set on every bind, replacing the one from the row's previous
                // card. The flag it flips lives on info, so the expanded state survives scrolling
                // and rebinding.
                holder.ixrevan_rl_watchdetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.getIsshowdetail().equals("1")) {
                            holder.ixrevan_iv_detail.setImageResource(R.drawable.ixrevan_ivcarddetail_top);
                            holder.ixrevan_card_detail.setVisibility(View.VISIBLE);
                            info.setIsshowdetail("2");
                        } else {
                            holder.ixrevan_iv_detail.setImageResource(R.drawable.ixrevan_ivcarddetail_bottom);
                            holder.ixrevan_card_detail.setVisibility(View.GONE);
                            info.setIsshowdetail("1");
                        }
                    }
                });
            }

            // A usable card gets the normal colour scheme and hides the warning. An unusable card
            // greys every text and shows not_use_remark as the reason.
            if (info.isusable()) {
                holder.ixrevan_warningreason.setVisibility(View.GONE);
                holder.ixrevan_iv_warning.setVisibility(View.GONE);
                holder.ixrevan_moneytype.setTextColor(Color.parseColor("#f75353"));
                holder.ixrevan_money.setTextColor(Color.parseColor("#f75353"));
                holder.ixrevan_card_name.setTextColor(Color.parseColor("#333333"));
                holder.ixrevan_card_time.setTextColor(Color.parseColor("#aaaaaa"));
                holder.ixrevan_tv_cardgame.setTextColor(Color.parseColor("#666666"));
                holder.ixrevan_use_condition.setTextColor(Color.parseColor("#777777"));
                holder.ixrevan_card_detail.setTextColor(Color.parseColor("#aaaaaa"));
            } else {
                holder.ixrevan_moneytype.setTextColor(Color.parseColor("#cccccc"));
                holder.ixrevan_money.setTextColor(Color.parseColor("#cccccc"));
                holder.ixrevan_card_name.setTextColor(Color.parseColor("#cccccc"));
                holder.ixrevan_card_time.setTextColor(Color.parseColor("#cccccc"));
                holder.ixrevan_tv_cardgame.setTextColor(Color.parseColor("#cccccc"));
                holder.ixrevan_use_condition.setTextColor(Color.parseColor("#cccccc"));
                holder.ixrevan_card_detail.setTextColor(Color.parseColor("#cccccc"));
                holder.ixrevan_warningreason.setVisibility(View.VISIBLE);
                holder.ixrevan_iv_warning.setVisibility(View.VISIBLE);
                holder.ixrevan_warningreason.setText(info.getNotuseremark());
            }
            // grant_status "3" selects the used stamp, and any other value selects the expired
            // stamp.
            if (info.getGrant_status().equals("3")) {
                holder.ixrevan_card_status.setImageResource(R.drawable.ixrevan_cardused);
            } else {
                holder.ixrevan_card_status.setImageResource(R.drawable.ixrevan_cardexpired);
            }
            holder.ixrevan_iv_warning.setVisibility(View.GONE);
            holder.ixrevan_warningreason.setVisibility(View.GONE);
            return convertView;
        }

    }

    /**
     * Caches one row's child views so getView skips findViewById on recycled rows.
     */
    private static class CardHolder {
        public TextView ixrevan_moneytype;
        public TextView ixrevan_money;
        public TextView ixrevan_card_name;
        public TextView ixrevan_card_time;
        public TextView ixrevan_tv_cardgame;
        public TextView ixrevan_card_detail;
        public TextView ixrevan_use_condition;
        public ImageView ixrevan_iv_detail;
        public TextView ixrevan_warningreason;
        public ImageView ixrevan_iv_warning;
        public ImageView ixrevan_iv_choose;
        public RelativeLayout ixrevan_rl_watchdetail;
        public ImageView ixrevan_card_status;
    }
}
