/*
 * Shows one account's roles as a paged list and lets the user leave it. The constructor inflates
 * the layout, wires the buttons, builds the empty list and its adapter, then shows a progress
 * dialog and starts the first fetch. Each fetch is a new background task that posts the user id,
 * pageNo and pageSize. Its result callback appends the returned rows to the shared list, refreshes
 * the adapter and advances pageNo. Scrolling to the list end asks for the next page while
 * canLoadMore holds.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.LoadMoreListView;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailView extends BaseView {
    private ImageView ixrevan_iv_close;
    private ImageView ixrevan_security_back;
    /**
     * Cast to BaseActivity for the back and close actions and passed to the request layer; that is
     * used for the dialog and toasts.
     */
    private Activity acontext;
    private TextView ixrevan_left_title;
    private LoadMoreListView ixrevan_lv_account;
    private TextView ixrevan_accountinfo;
    private Activity that;
    private List<UserInfo> user;
    private UserAdapter userAdapter;
    /**
     * Page to fetch next, starting at 1. It advances only after a non-empty page arrives, so a
     * failed or empty fetch asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Checked by the load-more listener; an empty page sets it false, which stops further
     * requests.
     */
    private Boolean canLoadMore = true;
    private String isFrom ="";
    private UserInfo userInfo;
    private ChangeAccountView.OnAccountItemClickListener onAccountItemClickListener;

    public AccountDetailView(Activity act,Activity that,UserInfo userinfo,String is_from,
                             ChangeAccountView.OnAccountItemClickListener onAccountItemClickListener){
        this.acontext = act;
        this.that = that;
        this.userInfo = userinfo;
        this.isFrom = is_from;
        this.onAccountItemClickListener = onAccountItemClickListener;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_account_detail, null);
        initUI();
        // initData must run before the first fetch, because the result callback adds to user and
        // notifies userAdapter, and both are created there.
        initData();
        DialogUtil.showDialog(that,"查询账号详情");
        getAccountDetailAsyTask();
    }

    private void initUI() {

        ixrevan_lv_account = content_view.findViewById(R.id.ixrevan_lv_account);

        ixrevan_left_title = content_view.findViewById(R.id.ixrevan_left_title);
        ixrevan_security_back = content_view.findViewById(R.id.lb_security_back);
        ixrevan_iv_close = content_view.findViewById(R.id.ixrevan_iv_close);
        ixrevan_accountinfo = content_view.findViewById(R.id.ixrevan_accountinfo);

        ixrevan_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);

    }


    @Override
    public View getContentView() {
        return content_view;
    }

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Every accessor reports nothing while the list is null or empty, so the list can be
            // bound before any rows arrive.
            return (user != null && !user.isEmpty()) ? user.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return (user != null && !user.isEmpty()) ? user.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return (user != null && !user.isEmpty()) ? i : 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // Rows are inflated once and recycled through convertView; the child views are
                // looked up again on each call.
                convertView = inflater.inflate(R.layout.ixrevan_account_detail_item, null);
            }
            TextView ixrevan_servername = convertView.findViewById(R.id.ixrevan_servername);
            TextView ixrevan_rolename = convertView.findViewById(R.id.ixrevan_rolename);
            TextView ixrevan_rolelevel = convertView.findViewById(R.id.ixrevan_rolelevel);
            TextView ixrevan_rolerank = convertView.findViewById(R.id.ixrevan_rolerank);

            // login_time is split at the space into date and time. A value shaped yyyy-MM-dd
            // HH:mm:ss shows as MM-dd HH:mm, taking characters 5 to 9 of the date part and 0 to 4
            // of the time part.
            String[] time = user.get(i).getTime().split(" ");
            ixrevan_servername.setText("区服" + " :  " + user.get(i).getServername() + " | " + "最后更新的时间" + ":  " + time[0].substring(5,10) + " " + time[1].substring(0,5));
            ixrevan_rolename.setText("角色" + " : " + user.get(i).getRoleName());
            ixrevan_rolelevel.setText("Lv" + user.get(i).getRoleLevel());
            // The addition runs before the string join, so row 0 shows 1.
            ixrevan_rolerank.setText(i + 1 + "");
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        // Both checks compare view ids, since this view is the click listener for both buttons.
        if (ixrevan_security_back != null && ixrevan_security_back.getId() == v.getId()) {
            ((BaseActivity) acontext).popViewFromStack();
        }
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == v.getId()) {
            if(isFrom.equals("1")) {// 来自账号切换
                // Hands this account's cuid and password to the listener instead of finishing the
                // activity.
                onAccountItemClickListener.onAccountItemClick(userInfo.getCuid(),userInfo.getPassword());
            }else {
                ((BaseActivity) acontext).finish();
            }
        }
    }

    public class GetAccountDetailAsyTask extends AsyncTask<Void, Void, Map<String,Object>> {

        @Override
        protected Map<String,Object> doInBackground(Void... voids) {

            // Built on the background thread from the current pageNo, so each task asks for the
            // page that was next when it ran. A JSON failure is only logged, and the partial body
            // is still sent.
            JSONObject pamJson = new JSONObject();
            try {
                pamJson.put("c_user_id",userInfo.getCuid());
                pamJson.put("pageNo", pageNo);
                pamJson.put("pageSize", pageSize);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).getAccountDetail(pamJson.toString());
        }

        @Override
        protected void onPostExecute(Map<String,Object> map) {
            // Runs on the main thread. The dialog is dismissed first on every path, including
            // load-more fetches that never showed it.
            DialogUtil.dismissDialog();
            if(map == null || map.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
                ixrevan_lv_account.setLoadCompleted();
                return;
            }
            // The code is compared as text, so a numeric 0 and the string "0" both count as
            // success; any other code shows msg as a toast.
            if ("0".equals(String.valueOf(map.get("code")))) {
                // data must be an ArrayList of row maps; each row becomes one UserInfo appended to
                // user.
                List<Map<String, Object>> list = (ArrayList<Map<String, Object>>)map.get("data");
                if(list==null || list.isEmpty()){
                    canLoadMore = false;
                }else{
                    for (int i = 0; i < list.size(); i++) {
                        Map<String,Object> json = list.get(i);

                        UserInfo user_ = new UserInfo();
                        user_.setUid((String) json.get("user_id"));
                        user_.setRoleName((String) json.get("role_name"));
                        user_.setServername((String) json.get("server_name"));
                        user_.setStatus((String) json.get("status"));
                        user_.setCuid((String) json.get("c_user_id"));
                        user_.setIsselected((String) json.get("default_login"));
                        // The game id comes from the shared cache, not from the row.
                        user_.setGameid(Cache.getInstance().getGameid());
                        user_.setRoleNum((String) json.get("role_num"));
                        user_.setRoleLevel((String) json.get("lev"));
                        user_.setTime((String) json.get("login_time"));
                        user.add(user_);
                    }
                    userAdapter.notifyDataSetChanged();
                    if (user.size() < pageSize) {
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                    pageNo++;
                }
                // Error responses and empty maps reset the footer in their own branches.
                ixrevan_lv_account.setLoadCompleted();
            }else{
                T.showShort(that, String.valueOf(map.get("msg")));
                ixrevan_lv_account.setLoadCompleted();
            }

        }
    }

    private void initData() {
        ixrevan_left_title.setText("账号详情");
        ixrevan_accountinfo.setText("ID" + ":  " + userInfo.getCuid() + " (" + userInfo.getRoleNum() + "个角色)");
        user = new ArrayList<>();
        userAdapter = new UserAdapter();
        ixrevan_lv_account.setAdapter(userAdapter);
        ixrevan_lv_account.setOnItemClickListener(null);
        ixrevan_lv_account.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When paging has ended, the footer is only reset so it does not stay in the
                // loading state.
                if (canLoadMore) {
                    getAccountDetailAsyTask();
                } else {
                    ixrevan_lv_account.setLoadCompleted();
                }
            }
        });
    }

    //获取账号详情
    private void getAccountDetailAsyTask() {
        // A fresh task is made each time because an AsyncTask instance runs only once; the field
        // keeps the latest one.
        accountDetailAsyTask = new GetAccountDetailAsyTask();
        accountDetailAsyTask.execute();
    }

    private GetAccountDetailAsyTask accountDetailAsyTask;
}
