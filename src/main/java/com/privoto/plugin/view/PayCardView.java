/*
 * Shows a paged list of deduction coupons fetched from the server in one of two modes, set by
 * isFrom. In pay mode ("1") the user picks one coupon and confirms it back to the caller; in view
 * mode ("2") coupons are only shown. The constructor inflates the layout, wires widgets in initUI,
 * builds the adapter and load-more listener in initData, then shows a progress dialog and starts
 * the first GetCardDetailAsyTask. Each task sends the user id, order amount, pageNo and pageSize,
 * and onPostExecute turns the returned maps into CardInfo rows appended to cardInfoList. Choosing
 * a row in CardAdapter updates the shared decast and grant_id fields, which the confirm label's
 * click hands to chooseCardListener before popping this view.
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
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.bean.CardInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.LoadMoreListView;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.utils.TimeUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCardView extends BaseView {
    /**
     * Rows drawn by CardAdapter; each non-empty page is appended here and nothing in this class
     * clears it.
     */
    private List<CardInfo> cardInfoList;
    private TextView ixrevan_left_title,ixrevan_nopayrecord,ixrevan_usecardtip;
    private ImageView lb_security_back,ixrevan_iv_close;
    private LoadMoreListView ixrevan_lv_card;
    private CardAdapter cardAdapter;
    /**
     * Read by the load-more listener; set to false once a short or empty page arrives, so no
     * further request is sent.
     */
    private boolean canLoadMore = true;
    /**
     * Holds the latest request; getCardDetail makes a new task each time because an AsyncTask
     * instance can be executed only once.
     */
    private GetCardDetailAsyTask cardDetailAsyTask;
    // 1.支付页面 2.直接查看代金券
    private String isFrom = "1";
    /**
     * Page to request next; starts at 1 and is advanced only after a non-empty page has been
     * added.
     */
    private int pageNo = 1;
    /**
     * Sent as a string in the request body; onPostExecute detects the last page by comparing the
     * page length with the literal 20.
     */
    private String pageSize = "20";
    /**
     * Order amount as a decimal string; sent with every request and parsed when the deduction for
     * a chosen coupon is computed.
     */
    public String payMoney = "";
    /**
     * grant_id of the coupon currently chosen, reported to chooseCardListener on confirm.
     */
    public String  grant_id = "";
    /**
     * Deduction in yuan for the current choice; 0 means no coupon, and confirming then reports two
     * empty strings.
     */
    public double decast;
    /**
     * grant_id preselected by the caller; rows with a matching grant_id start out chosen.
     */
    public String defaultid = "";
    /**
     * Deduction preloaded for the preselected coupon; an empty string means nothing is
     * preselected.
     */
    public String defaultoffamount ="";
    /**
     * Receives the confirmed choice; it must be set before the confirm label is clicked in pay
     * mode.
     */
    private ChooseCardListener chooseCardListener;
    /**
     * Used to inflate views and cast to BaseActivity for view-stack navigation and finish, so it
     * must be a BaseActivity.
     */
    public Activity acontext;
    /**
     * Host for the progress dialog and toasts, and passed on to CardUneffectiveView.
     */
    public Activity that;
    /**
     * "No more data" footer, attached only in pay mode when paging ends with more than 10 cards.
     */
    private View footView;
    /**
     * View-mode footer whose label opens the list of unusable coupons.
     */
    private View moreUneffectiveView;
    private TextView ixrevan_uneffective;

    /**
     * Each listener is told the payment was cancelled when the close button is pressed in pay
     * mode.
     */
    private List<IGBSDKListener> mlisteners;

    public void setChooseCardListener(ChooseCardListener chooseCardListener) {
        this.chooseCardListener = chooseCardListener;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    /**
     * 代金券
     * @param isFrom 1.支付页面 2.直接查看代金券
     */
    public PayCardView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners, String isFrom,String defaultid,String payMoney,String defaultoffamount){
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;
        // 获取主视图
        inflater = (LayoutInflater)acontext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_paycard,null);
        // isFrom and defaultoffamount are assigned before initUI runs, because initUI reads both
        // to set up the confirm label.
        this.isFrom = isFrom;
        this.defaultid = defaultid;
        this.payMoney = payMoney;
        this.defaultoffamount = defaultoffamount;
        initUI();
        initData();

        // The dialog stays up until onPostExecute dismisses it, whatever the outcome of the first
        // page request.
        DialogUtil.showDialog(that,"获取抵扣券详情");
        getCardDetail();

    }

    /**
     * Must run after initUI, which assigns ixrevan_lv_card and ixrevan_left_title; the list starts
     * empty and is filled by the request tasks.
     */
    private void initData() {
        ixrevan_left_title.setText("抵扣券");
        cardInfoList = new ArrayList<CardInfo>();
        cardAdapter = new CardAdapter();
        ixrevan_lv_card.setAdapter(cardAdapter);
        ixrevan_lv_card.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When paging has ended, the listener only ends the loading state so the list
                // stops waiting for data.
                if (canLoadMore){
                    getCardDetail();
                }else{
                    ixrevan_lv_card.setLoadCompleted();
                }
            }
        });
    }

    /**
     * Finds the widgets, registers this view as their click handler, inflates both footers without
     * attaching them, and sets up the confirm label by mode.
     */
    private void initUI() {
        lb_security_back = (ImageView)content_view.findViewById(R.id.lb_security_back);
        ixrevan_iv_close = (ImageView)content_view.findViewById(R.id.ixrevan_iv_close);
        ixrevan_left_title = (TextView)content_view.findViewById(R.id.ixrevan_left_title);
        ixrevan_lv_card = (LoadMoreListView)content_view.findViewById(R.id.ixrevan_lv_card);
        ixrevan_nopayrecord = (TextView)content_view.findViewById(R.id.ixrevan_nopayrecord);
        ixrevan_usecardtip = (TextView)content_view.findViewById(R.id.ixrevan_usecardtip);
        lb_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
        ixrevan_usecardtip.setOnClickListener(this);
        // Both footers are only inflated here; onPostExecute attaches them once the last page is
        // known.
        footView = View.inflate(acontext, R.layout.ixrevan_nomoredata, null);
        moreUneffectiveView = View.inflate(acontext, R.layout.ixrevan_moreuneffectivecard, null);
        ixrevan_uneffective = (TextView)moreUneffectiveView.findViewById(R.id.ixrevan_uneffective);
        // View mode has nothing to confirm, so the confirm label is hidden.
        if(isFrom.equals("2")){
            ixrevan_usecardtip.setVisibility(View.GONE);
        }else{
            ixrevan_usecardtip.setVisibility(View.VISIBLE);
            // With no preselected coupon the label offers "don't use a coupon", and decast stays
            // at 0.
            if(defaultoffamount.equals("")){
                ixrevan_usecardtip.setText("不使用抵扣券");
            }else{
                // This preloads decast and grant_id so that confirming without touching the list
                // returns the preselected coupon. A non-numeric defaultoffamount makes parseDouble
                // throw NumberFormatException.
                decast = Double.parseDouble(defaultoffamount);
                grant_id = defaultid;
                ixrevan_usecardtip.setText("可抵扣"+defaultoffamount+"元,确认使用");
            }
        }
        ixrevan_uneffective.setOnClickListener(this);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    /**
     * The choice arrives as strings: grant_id and the deduction amount, both empty when no coupon
     * is chosen.
     */
    interface ChooseCardListener{
        void onChooseListener(String grant_id, String decast);
    }

    @Override
    public void onClick(View v) {
        // The four branches compare view ids, so one handler serves back, close, confirm and the
        // unusable-coupon link.
        if (lb_security_back != null && lb_security_back.getId() == v.getId()){
            ((BaseActivity)acontext).popViewFromStack();
        }
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == v.getId()){
            // In pay mode closing also reports a cancelled payment (error code, message "支付取消") to
            // each listener before the activity finishes; view mode only finishes.
            if (isFrom.equals("1")){
                Response resp = new Response();
                resp.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                resp.setMsg("支付取消");
                for (IGBSDKListener l : mlisteners){
                    l.onPayResult(resp);
                }
                ((BaseActivity)acontext).finish();
            }else{
                ((BaseActivity)acontext).finish();
            }
        }
        if (ixrevan_usecardtip != null && ixrevan_usecardtip.getId() == v.getId()){

                // decast 0 means no coupon, so empty strings are sent; otherwise the amount goes
                // as text, e.g. 12.5 becomes "12.5". Both paths then pop this view.
                if(decast == 0){
                    chooseCardListener.onChooseListener("","");
                    ((BaseActivity)acontext).popViewFromStack();
                }else{
                    chooseCardListener.onChooseListener(grant_id,decast+"");
                    ((BaseActivity)acontext).popViewFromStack();
                }

        }
        // Pushes a new CardUneffectiveView onto the activity's view stack instead of replacing
        // this list.
        if (ixrevan_uneffective != null && ixrevan_uneffective.getId() == v.getId()){
            ((BaseActivity)acontext).pushView2Stack(new CardUneffectiveView(acontext, that,mlisteners).getContentView());
        }
    }

    /**
     * Holds the row's widget references in the row tag, so a recycled row skips the findViewById
     * calls.
     */
    private static class CardHolder{
        public TextView ixrevan_moneytype,ixrevan_card_name,ixrevan_card_detail,ixrevan_card_time,ixrevan_money,ixrevan_use_condition;
        public  TextView ixrevan_tv_cardgame;
        public ImageView ixrevan_iv_detail,ixrevan_iv_choose,ixrevan_iv_warning,ixrevan_card_new;
        public TextView ixrevan_warningreason;
        public RelativeLayout ixrevan_rl_watchdetail;
    }
    /**
     * Draws cardInfoList directly; per-row state such as expanded detail and chosen status lives
     * in each CardInfo, so recycled rows redraw it correctly.
     */
    class CardAdapter extends BaseAdapter{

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
            final CardInfo info = cardInfoList.get(position);
            CardHolder cardHolder = null;
            // A new row is inflated and its holder stored as the tag; a recycled row reuses the
            // holder from its tag.
            if (convertView == null){
                convertView = (View.inflate(acontext, R.layout.ixrevan_carditem,null));
                cardHolder = new CardHolder();
                cardHolder.ixrevan_moneytype = (TextView)convertView.findViewById(R.id.ixrevan_moneytype);
                cardHolder.ixrevan_money = (TextView)convertView.findViewById(R.id.ixrevan_money);
                cardHolder.ixrevan_card_name = (TextView)convertView.findViewById(R.id.ixrevan_card_name);
                cardHolder.ixrevan_card_time = (TextView)convertView.findViewById(R.id.ixrevan_card_time);
                cardHolder.ixrevan_tv_cardgame = (TextView)convertView.findViewById(R.id.ixrevan_tv_cardgame);
                cardHolder.ixrevan_card_detail = (TextView)convertView.findViewById(R.id.ixrevan_card_detail);
                cardHolder.ixrevan_use_condition = (TextView)convertView.findViewById(R.id.ixrevan_use_condition);
                cardHolder.ixrevan_iv_detail = (ImageView)convertView.findViewById(R.id.ixrevan_iv_detail);
                cardHolder.ixrevan_warningreason = (TextView)convertView.findViewById(R.id.ixrevan_warningreason);
                cardHolder.ixrevan_iv_warning = (ImageView)convertView.findViewById(R.id.ixrevan_iv_warning);
                cardHolder.ixrevan_iv_choose = (ImageView)convertView.findViewById(R.id.ixrevan_iv_choose);
                cardHolder.ixrevan_card_new = (ImageView)convertView.findViewById(R.id.ixrevan_card_new);
                cardHolder.ixrevan_rl_watchdetail = (RelativeLayout)convertView.findViewById(R.id.ixrevan_rl_watchdetail);
                convertView.setTag(cardHolder);
            }else{
                cardHolder = (CardHolder)convertView.getTag();
            }

            // 券的类型 1折扣劵 2代金券

            if (info.getType().equals("1")){
                // 折扣券
                cardHolder.ixrevan_moneytype.setText(info.getVal());
                cardHolder.ixrevan_money.setText("折");
                // The sizes swap between the two types so the number itself is the large 29 text
                // and the unit mark the small 11 text.
                cardHolder.ixrevan_moneytype.setTextSize(29);
                cardHolder.ixrevan_money.setTextSize(11);
            }else if (info.getType().equals("2")){
                // 代金券
                cardHolder.ixrevan_moneytype.setText("¥");
                cardHolder.ixrevan_money.setText(info.getVal());
                cardHolder.ixrevan_moneytype.setTextSize(11);
                cardHolder.ixrevan_money.setTextSize(29);
            }
            // 是否适用全部游戏 1 全部游戏 2 指定游戏
            if(info.getIsall().equals("1")){
                // is_all "1" labels the coupon as valid for the named game ("适应"); any other value
                // restricts it ("仅限").
                cardHolder.ixrevan_tv_cardgame.setText(">适应"+info.getGame_name());
            }else{
                cardHolder.ixrevan_tv_cardgame.setText(">仅限"+info.getGame_name());
            }
            cardHolder.ixrevan_card_name.setText(info.getName());
            cardHolder.ixrevan_card_detail.setText(info.getDetail());
            cardHolder.ixrevan_card_time.setText(info.getBegdata()+" - "+info.getEnddata());
            cardHolder.ixrevan_use_condition.setText(info.getSketch());
            // The cached value is a day count: with "7", a card granted 3 days ago gets the new
            // badge, grey for unusable cards, while one granted 10 days ago has it hidden.
            if(!TextUtils.isEmpty(Cache.getInstance().getNewdecuation())){
               if(Long.parseLong(Cache.getInstance().getNewdecuation())>0){
                   if(TimeUtil.getDays(info.getGrant_time())<Long.parseLong(Cache.getInstance().getNewdecuation())){
                       cardHolder.ixrevan_card_new.setVisibility(View.VISIBLE);
                       if(info.isusable()){
                           cardHolder.ixrevan_card_new.setImageResource(R.drawable.ixrevan_cardnew);
                       }else{
                           cardHolder.ixrevan_card_new.setImageResource(R.drawable.ixrevan_cardnewnotuse);
                       }
                   }else{
                       cardHolder.ixrevan_card_new.setVisibility(View.GONE);
                   }
               }
            }

            // 详情重置

            if(TextUtils.isEmpty(info.getDetail())){
                // With no detail text the toggle is hidden and disabled, so the row cannot expand.
                cardHolder.ixrevan_card_detail.setVisibility(View.GONE);
                cardHolder.ixrevan_iv_detail.setVisibility(View.GONE);
                cardHolder.ixrevan_rl_watchdetail.setEnabled(false);
            }else{
                cardHolder.ixrevan_rl_watchdetail.setEnabled(true);
                cardHolder.ixrevan_iv_detail.setVisibility(View.VISIBLE);
                // A recycled row shows this card's own state: "2" expanded, anything else collapsed.
                cardHolder.ixrevan_iv_detail.setImageResource(info.getIsshowdetail().equals("2") ? R.drawable.ixrevan_ivcarddetail_top : R.drawable.ixrevan_ivcarddetail_bottom);
                cardHolder.ixrevan_card_detail.setVisibility(info.getIsshowdetail().equals("2") ? View.VISIBLE : View.GONE);
                // A final copy of the holder is captured, because the click listener needs it and
                // a local that is reassigned cannot be captured.
                final CardHolder holder = cardHolder;
                cardHolder.ixrevan_rl_watchdetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click flips isshowdetail between "1" and "2" on the CardInfo, so
                        // the state survives when the row is recycled.
                        if(info.getIsshowdetail().equals("1")){
                            holder.ixrevan_iv_detail.setImageResource(R.drawable.ixrevan_ivcarddetail_top);
                            holder.ixrevan_card_detail.setVisibility(View.VISIBLE);
                            info.setIsshowdetail("2");
                        }else{
                            holder.ixrevan_iv_detail.setImageResource(R.drawable.ixrevan_ivcarddetail_bottom);
                            holder.ixrevan_card_detail.setVisibility(View.GONE);
                            info.setIsshowdetail("1");
                        }
                    }
                });
            }

            // 判断是否可用
            if(info.isusable()){
                // Usable cards get full colours and no warning; every text colour is set in both
                // branches so recycled rows never keep the other state.
                cardHolder.ixrevan_warningreason.setVisibility(View.GONE);
                cardHolder.ixrevan_iv_warning.setVisibility(View.GONE);

                cardHolder.ixrevan_moneytype.setTextColor(Color.parseColor("#f75353"));
                cardHolder.ixrevan_money.setTextColor(Color.parseColor("#f75353"));
                cardHolder.ixrevan_card_name.setTextColor(Color.parseColor("#333333"));
                cardHolder.ixrevan_card_time.setTextColor(Color.parseColor("#aaaaaa"));
                cardHolder.ixrevan_tv_cardgame.setTextColor(Color.parseColor("#666666"));
                cardHolder.ixrevan_use_condition.setTextColor(Color.parseColor("#777777"));
                cardHolder.ixrevan_card_detail.setTextColor(Color.parseColor("#aaaaaa"));

            }else{
                // Unusable cards are greyed and show the server's reason why they cannot be used.
                cardHolder.ixrevan_moneytype.setTextColor(Color.parseColor("#cccccc"));
                cardHolder.ixrevan_money.setTextColor(Color.parseColor("#cccccc"));
                cardHolder.ixrevan_card_name.setTextColor(Color.parseColor("#cccccc"));
                cardHolder.ixrevan_card_time.setTextColor(Color.parseColor("#cccccc"));
                cardHolder.ixrevan_tv_cardgame.setTextColor(Color.parseColor("#cccccc"));
                cardHolder.ixrevan_use_condition.setTextColor(Color.parseColor("#cccccc"));
                cardHolder.ixrevan_card_detail.setTextColor(Color.parseColor("#cccccc"));

                cardHolder.ixrevan_warningreason.setVisibility(View.VISIBLE);
                cardHolder.ixrevan_iv_warning.setVisibility(View.VISIBLE);
                cardHolder.ixrevan_warningreason.setText(info.getNotuseremark());
            }

            if(isFrom.equals("2")){
                // The choice icon appears only in pay mode and only for usable cards; "1" draws
                // the unchosen icon, any other value the chosen one.
                cardHolder.ixrevan_iv_choose.setVisibility(View.GONE);
            }else{
                if(info.isusable()){
                    cardHolder.ixrevan_iv_choose.setVisibility(View.VISIBLE);
                    if(info.getIschoose().equals("1")){
                        cardHolder.ixrevan_iv_choose.setImageResource(R.drawable.ixrevan_unchoose);
                    }else{
                        cardHolder.ixrevan_iv_choose.setImageResource(R.drawable.ixrevan_cardchoose);
                    }

                }else{
                    cardHolder.ixrevan_iv_choose.setVisibility(View.GONE);
                }
            }
            final CardHolder holder = cardHolder;
            // The listener is set on every row, including view mode where the icon is hidden and
            // cannot be tapped.
            cardHolder.ixrevan_iv_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing marks every card "1", then this card "2", and notifyDataSetChanged
                    // redraws the list so only one checkmark shows.
                    if(info.getIschoose().equals("1")){
                        holder.ixrevan_iv_choose.setImageResource(R.drawable.ixrevan_cardchoose);
                        // 选择使用抵扣券后，其他全部重置未使用。


                        for(int i = 0;i<cardInfoList.size();i++){
                            CardInfo cinfo = cardInfoList.get(i);
                            cinfo.setIschoose("1");
                        }
                        info.setIschoose("2");
                        cardAdapter.notifyDataSetChanged();
                        if(info.getType().equals("1")){
                            // 折扣券，判断是否最大折扣，是的话计算百分比，不是根据最大抵扣金额决定
                                if(info.getRestrict_max().equals("1")){
                                    // 是最大折扣，按折扣计算可抵扣金额
                                    double pay = Double.parseDouble(payMoney);
                                    double cost = Double.parseDouble(info.getVal());
                                    // The order amount and value go through BigDecimal via
                                    // Double.toString; dividing by 10 always terminates, so divide
                                    // needs no rounding mode. Example: val "8" and payMoney "100"
                                    // give bd3 0.8, bd4 80.0, deduction 20.0.
                                    BigDecimal bd   =   new BigDecimal(Double.toString(10));
                                    BigDecimal bd1   =   new BigDecimal(Double.toString(cost));
                                    BigDecimal bd2   =   new BigDecimal(Double.toString(pay));
                                    BigDecimal bd3 = bd1.divide(bd);
                                    BigDecimal bd4   =   bd2.multiply(bd3);
                                    Logger.msg("pay1111======"+bd3.doubleValue()+"======"+bd4.doubleValue());
                                    pay = bd2.subtract(bd4).doubleValue();
                                    Logger.msg("pay22222======"+pay);
                                    decast = pay;
                                    ixrevan_usecardtip.setText("可抵扣"+pay+"元,确认使用");
                                }else{
                                    // 不是最大折扣，超过最大抵扣金额时使用最大抵扣金额
                                    double pay = Double.parseDouble(payMoney);
                                    double cost = Double.parseDouble(info.getVal());
                                    BigDecimal bd   =   new BigDecimal(Double.toString(10));
                                    BigDecimal bd1   =   new BigDecimal(Double.toString(cost));
                                    BigDecimal bd2   =   new BigDecimal(Double.toString(pay));
                                    pay = bd2.subtract(bd2.multiply(bd1.divide(bd))).doubleValue();


                                    // The computed deduction is capped: val "8" on 100 gives 20.0,
                                    // and a max_amount of "15" lowers it to 15.0.
                                    double maxcost = Double.parseDouble(info.getMax_amount());
                                    if(pay >= maxcost){
                                        pay = maxcost;
                                    }
                                    Logger.msg("pay3333======"+pay);
                                    decast = pay;
                                    ixrevan_usecardtip.setText("可抵扣"+pay+"元,确认使用");
                                }

                        }else{
                            // 判断是否大于支付额
                            decast = Double.parseDouble(info.getVal());
                            // A voucher cannot deduct more than the order: val "50" on payMoney
                            // "30" sets decast to 30 and the label shows payMoney.
                            if(decast>Double.parseDouble(payMoney)){
                                decast = Double.parseDouble(payMoney);
                                ixrevan_usecardtip.setText("可抵扣"+payMoney+"元,确认使用");
                            }else{
                                ixrevan_usecardtip.setText("可抵扣"+info.getVal()+"元,确认使用");
                            }

                        }
                        // grant_id is recorded only when a coupon is chosen; deselecting leaves it
                        // but sets decast to 0, which the confirm click treats as no coupon.
                        grant_id = info.getGrant_id();
                    }else{
                        // Tapping the chosen card unchooses it, resets the label and clears the
                        // deduction.
                        info.setIschoose("1");
                        holder.ixrevan_iv_choose.setImageResource(R.drawable.ixrevan_unchoose);
                        ixrevan_usecardtip.setText("不使用抵扣券");
                        decast = 0;
                    }
                }
            });
            // In view mode warnings are hidden even for unusable cards, overriding what the usable
            // check set above.
            if(isFrom.equals("2")){
                cardHolder.ixrevan_iv_warning.setVisibility(View.GONE);
                cardHolder.ixrevan_warningreason.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Each call sends the current pageNo; the task reads it when it runs in the background.
     */
    private void getCardDetail() {
        cardDetailAsyTask = new GetCardDetailAsyTask();
        cardDetailAsyTask.execute();
    }



    public class GetCardDetailAsyTask extends AsyncTask<Void,Void,Map<String,Object>>{
        @Override
        protected Map<String, Object> doInBackground(Void... voids) {

            // Request body: user id from the cache, the order amount, the page number and the page
            // size.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Cache.getInstance().getCache().getUid());
                jsonObject.put("order_amount", payMoney);
                jsonObject.put("pageNo",pageNo);
                jsonObject.put("pageSize", pageSize);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            // The result map is handled on the UI thread in onPostExecute; null or empty is
            // treated as a network failure there.
            return GetDataImpl.getInstance(acontext).getCardDetail(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Dismissed first so the dialog closes on success, server error and network failure
            // alike.
            DialogUtil.dismissDialog();
            if (stringObjectMap != null && !stringObjectMap.isEmpty()){
                // String.valueOf lets the code match "0" whether the server sent it as a String or
                // an Integer.
                String code = String.valueOf(stringObjectMap.get("code"));
                if ("0".equals(code)){
                    // The payload is data.list, a list of maps; each field is cast to the type
                    // CardInfo expects.
                    Map<String,Object> carddetail = (Map<String,Object>)stringObjectMap.get("data");
                    List<Map<String,Object>> data = ( List<Map<String,Object>>)carddetail.get("list");
                    if(data!=null && !data.isEmpty()){
                        ixrevan_nopayrecord.setVisibility(View.GONE);
                        for(int i = 0;i<data.size();i++){
                            Map<String,Object> result = data.get(i);
                            CardInfo info = new CardInfo();
                            info.setName((String)result.get("name"));
                            info.setBegdata((String)result.get("beg_date"));
                            info.setEnddata((String)result.get("end_date"));
                            info.setDetail((String)result.get("detail"));
                            info.setType((String)result.get("type"));
                            info.setVal((String)result.get("val"));
                            info.setIsusable((Boolean)result.get("is_usable"));
                            info.setId((String)result.get("deduction_id"));
                            info.setIsmin((String)result.get("is_min"));
                            info.setMinamount((String)result.get("min_amount"));
                            info.setRestrict_max((String)result.get("restrict_max"));
                            info.setMax_amount((String)result.get("max_amount"));
                            info.setGrant_id((String)result.get("grant_id"));
                            info.setGrant_time((String)result.get("grant_time"));
                            info.setGame_name((String)result.get("game_name"));
                            info.setSketch((String)result.get("sketch"));
                            info.setGrant_status((String)result.get("grant_status"));
                            info.setNotuseremark((String)result.get("not_use_remark"));
                            info.setIsall((String)result.get("is_all"));
                            // Every new card starts collapsed, and a card whose grant_id equals
                            // defaultid starts chosen ("2").
                            info.setIsshowdetail("1");
                            if(defaultid.equals((String)result.get("grant_id"))){
                                info.setIschoose("2");
                            }else{
                                info.setIschoose("1");
                            }
                            cardInfoList.add(info);
                        }
                        cardAdapter.notifyDataSetChanged();
                        // A page shorter than 20 items is treated as the last page. The literal
                        // must match pageSize, or paging stops early or never stops. With more
                        // than 10 cards, pay mode gets a "no more data" footer. Otherwise the list
                        // gets 30px of bottom padding.
                        if(data.size()<20){
                            canLoadMore = false;
                            if(cardInfoList.size()>10){
                                if(!isFrom.equals("2")){
                                    ixrevan_lv_card.addFooterView(footView);
                                }

                            }else{
                                ixrevan_lv_card.setPadding(0,0,0,30);
                            }
                            if(isFrom.equals("2")){
                                ixrevan_lv_card.addFooterView(moreUneffectiveView);
                            }
                        }else{
                            canLoadMore = true;
                        }
                        // Advanced only after a non-empty page, so the next request asks for the
                        // page after it.
                        pageNo++;
                    }else{
                        // An empty page with nothing loaded shows the empty-state label. An empty
                        // page after more than 10 cards adds the "no more data" footer in pay mode;
                        // view mode ends the list with the link to the unusable coupons, as above.
                        if(cardInfoList.size() == 0){
                            ixrevan_nopayrecord.setVisibility(View.VISIBLE);
                        }else if(cardInfoList.size()>10 && !isFrom.equals("2")){
                            ixrevan_lv_card.addFooterView(footView);
                        }
                        if(isFrom.equals("2")){
                            ixrevan_lv_card.addFooterView(moreUneffectiveView);
                        }

                        canLoadMore = false;
                    }
                    // setLoadCompleted runs in every branch so the list leaves its loading state
                    // and later scrolling can ask again.
                    ixrevan_lv_card.setLoadCompleted();
                }else{
                    // On a server error its message is shown, and pageNo and canLoadMore are
                    // unchanged, so the next load-more asks for the same page.
                    T.showShort(that,String.valueOf(stringObjectMap.get("msg")));
                    ixrevan_lv_card.setLoadCompleted();
                }
            }else{
                // A null or empty map means the request failed; a toast asks the user to retry.
                T.showShort(that,"网络请求失败请重试");
                ixrevan_lv_card.setLoadCompleted();
            }

        }
    }
}
