/*
 * Shows a paged list of the current user's sub-accounts and lets the user switch to one, view its
 * roles, add a new one or delete one. The constructor inflates the layout, binds the views,
 * attaches UserAdapter and starts GetChildListAsyTask. Each result page is appended to the shared
 * user list and hasRoleStart is recomputed from it. Adding or deleting an account clears that
 * list, resets pageNo to 1 and reloads from the first page. When isFrom is "1", tapping a row
 * hands the chosen cuid and password to the listener, and the back, close and delete controls are
 * hidden.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.LoadMoreListView;
import com.privoto.plugin.component.SwipeMenuLayout;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;

import guide.NewbieGuide;
import guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for switching sub-accounts. It is built once per display, and its root view is obtained
 * through getContentView for pushing onto the hosting activity's view stack.
 */
public class ChangeAccountView extends BaseView {
    private LoadMoreListView ixrevan_lv_account;
    private TextView ixrevan_left_title;
    private TextView ixrevan_create_account;
    private ImageView ixrevan_security_back;
    private ImageView ixrevan_security_close;
    /**
     * The loaded sub-accounts in server order, shared by the adapter and all three tasks. Pages
     * are appended to it, and only the add and delete tasks clear it before a reload.
     */
    private List<UserInfo> user;
    /**
     * Host activity. It is used for inflation, preferences and resources, and is cast to
     * MySelfCenterActivity or BaseActivity for navigation, so it must be one of those.
     */
    private Activity acontext;
    /**
     * Activity used for dialogs, toasts and the newbie guide.
     */
    private Activity that;
    private UserAdapter userAdapter;
    /**
     * Index of the first loaded account whose role name is non-empty, or -1 when none has one.
     * Rows from this index onward get list dividers, and the first such row has no top divider. It
     * starts at 0 and is recomputed after every non-empty page.
     */
    private int hasRoleStart = 0;

    private GetChildListAsyTask getChildListAsyTask;
    private AddAccountAsyTask addAccountAsyTask;
    private DeleteAccountAsyTask deleteAccountAsyTask;
    /**
     * Next page to request, starting at 1. It advances by one after each non-empty page and is
     * reset to 1 before the full reloads that follow an add or a delete.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Checked by the load-more callback. It becomes false after an empty page or when the list
     * holds fewer than pageSize entries, so with 12 entries loaded and pageSize 20 no further
     * request is sent.
     */
    private Boolean canLoadMore = true;
    /**
     * Caller mode flag. It must be non-null because it is compared with equals throughout. The
     * value "1" selects the picker behaviour described in the overview.
     */
    private String isFrom = "";

    private OnAccountItemClickListener onAccountItemClickListener;

    /**
     * Receives the cuid and password of the tapped account when the view runs in picker mode.
     */
    interface OnAccountItemClickListener {
        void onAccountItemClick(String cUid, String cPd);
    }

    /**
     * The order of steps matters. isFrom is assigned before initUI reads it, initUI binds the
     * views that initData configures, and the progress dialog is opened before the first page
     * request, whose completion dismisses it.
     */
    public ChangeAccountView(Activity acontext, Activity that, String isFrom, OnAccountItemClickListener onAccountItemClickListener) {
        this.acontext = acontext;
        this.that = that;
        this.isFrom = isFrom;
        this.onAccountItemClickListener = onAccountItemClickListener;

        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_account_change, null);

        initUI();
        initData();
        DialogUtil.showDialog(that, "查询子账号信息");
        getChildListAsyTask();
    }

    /**
     * Creates the empty list and adapter before any task can run, so that the tasks can append to
     * user and notify userAdapter. It also wires load-more so that each scroll to the bottom
     * requests the next page only while canLoadMore holds.
     */
    private void initData() {
        ixrevan_left_title.setText("切换账号");
        user = new ArrayList<>();
        userAdapter = new UserAdapter();
        ixrevan_lv_account.setAdapter(userAdapter);

        ixrevan_lv_account.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    getChildListAsyTask();
                } else {
                    // Even when nothing more is fetched, the list is told loading finished so its
                    // load-more state is reset.
                    ixrevan_lv_account.setLoadCompleted();
                }
            }
        });
    }

    /**
     * A fresh AsyncTask is created on every call because an AsyncTask instance can execute only
     * once. The field keeps only the most recent one.
     */
    private void getChildListAsyTask() {
        getChildListAsyTask = new GetChildListAsyTask();
        getChildListAsyTask.execute();
    }

    /**
     * Finds the views in the inflated layout and routes the back, close and create clicks to this
     * object's onClick. In picker mode the back and close buttons are removed from the layout.
     */
    private void initUI() {
        ixrevan_lv_account = (LoadMoreListView) content_view.findViewById(R.id.ixrevan_lv_account);
        ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
        ixrevan_create_account = (TextView) content_view.findViewById(R.id.ixrevan_create_account);
        ixrevan_security_back = (ImageView) content_view.findViewById(R.id.ixrevan_security_back);
        ixrevan_security_close = (ImageView) content_view.findViewById(R.id.ixrevan_security_close);
        ixrevan_security_back.setOnClickListener(this);
        ixrevan_security_close.setOnClickListener(this);
        ixrevan_create_account.setOnClickListener(this);

        if (isFrom.equals("1")) {
            ixrevan_security_back.setVisibility(View.GONE);
            ixrevan_security_close.setVisibility(View.GONE);
        }
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    /**
     * Dispatches by view id, so each branch must compare against the matching field. Back pops
     * this view from the MySelfCenterActivity stack, and close finishes that activity.
     */
    @Override
    public void onClick(View v) {
        if (ixrevan_create_account != null && ixrevan_create_account.getId() == v.getId()) {
            DialogUtil.showDialog(that, "增加账号");
            addAccount();

        }

        if (ixrevan_security_back != null && ixrevan_security_back.getId() == v.getId()) {
            ((MySelfCenterActivity) acontext).popViewFromStack();
        }
        if (ixrevan_security_close != null && ixrevan_security_close.getId() == v.getId()) {
            ((MySelfCenterActivity) acontext).finish();
        }
    }

    /**
     * The create button stays disabled until AddAccountAsyTask finishes. This stops repeated taps
     * from sending several add requests at once.
     */
    private void addAccount() {
        ixrevan_create_account.setEnabled(false);
        addAccountAsyTask = new AddAccountAsyTask();
        addAccountAsyTask.execute();
    }

    /**
     * The selected entry is passed to the task, which sends its cuid in the delete request.
     */
    private void deleteAccount(UserInfo userSelected) {
        deleteAccountAsyTask = new DeleteAccountAsyTask(userSelected);
        deleteAccountAsyTask.execute();
    }

    /**
     * Binds each UserInfo to a swipeable row. The row's click handlers switch, inspect or delete
     * the account, and its badges and dividers depend on whether the account has a role and
     * whether it is the account now in use.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 both for a null list and for an empty one, so the list renders nothing
            // until the first page arrives.
            return user != null && !user.isEmpty() ? user.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the list is empty.
            return user != null && !user.isEmpty() ? user.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return user != null && !user.isEmpty() ? position : 0;
        }

        /**
         * Recycles convertView when one is given, but looks up every child by id each time. Every
         * visibility and text change is therefore set in both branches, so a recycled row never
         * keeps the state of the account it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (item == null) {
                item = inflater.inflate(R.layout.ixrevan_changeaccount_item, null);
            }
            final SwipeMenuLayout ixrevan_swipeMenuLayout = (SwipeMenuLayout) item.findViewById(R.id.ixrevan_swipeMenuLayout);

            RelativeLayout ixrevan_accountitem = (RelativeLayout) item.findViewById(R.id.ixrevan_accountitem);
            TextView ixrevan_roleid = (TextView) item.findViewById(R.id.ixrevan_roleid);
            TextView ixrevan_rolename = (TextView) item.findViewById(R.id.ixrevan_rolename);
            ImageView ixrevan_account_newspot = (ImageView) item.findViewById(R.id.ixrevan_account_newspot);
            ImageView ixrevan_ivaccountusing_spot = (ImageView) item.findViewById(R.id.ixrevan_ivaccountusing_spot);
            TextView ixrevan_rolelevel = (TextView) item.findViewById(R.id.ixrevan_rolelevel);
            TextView ixrevan_logindate = (TextView) item.findViewById(R.id.ixrevan_logindate);
            TextView ixrevan_logintime = (TextView) item.findViewById(R.id.ixrevan_logintime);
            TextView ixrevan_account_state = (TextView) item.findViewById(R.id.ixrevan_account_state);
            RelativeLayout ixrevan_rllogininfo = (RelativeLayout) item.findViewById(R.id.ixrevan_rllogininfo);
            RelativeLayout ixrevan_rl_step = (RelativeLayout) item.findViewById(R.id.ixrevan_rl_step);
            View ixrevan_dividertop = item.findViewById(R.id.ixrevan_dividertop);
            View ixrevan_dividerbottom = item.findViewById(R.id.ixrevan_dividerbottom);
            View ixrevan_statedivider = item.findViewById(R.id.ixrevan_statedivider);
            Button ixrevan_account_detail = (Button) item.findViewById(R.id.ixrevan_account_detail);
            Button ixrevan_account_delete = (Button) item.findViewById(R.id.ixrevan_account_delete);
            RelativeLayout ixrevan_role_content = (RelativeLayout) item.findViewById(R.id.ixrevan_role_content);

            Button freezeBtn = (Button)item.findViewById(R.id.freeze);
            // A login status of "2" marks a frozen account. The freeze button is shown for it, and
            // the role tap below refuses to act on it.
            if ("2".equals(user.get(position).getLoginStatus())) {
                freezeBtn.setVisibility(View.VISIBLE);
            } else {
                freezeBtn.setVisibility(View.GONE);
            }
            if (isFrom.equals("1")) {
                ixrevan_account_delete.setVisibility(View.GONE);
            }
            // Tapping the role area does nothing for a frozen account. In picker mode it reports
            // the account to the listener. Otherwise it refuses the account already in use, and
            // for any other account it asks for confirmation before switching.
            ixrevan_role_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("2".equals(user.get(position).getLoginStatus())) {
                        T.showShort(that, "冻结中的账号无法使用");
                        return;
                    }
                    if (isFrom.equals("1")) {
                        onAccountItemClickListener.onAccountItemClick(user.get(position).getCuid(), user.get(position).getPassword());
                    } else {
                        // The account in use is identified by comparing this entry's cuid with the
                        // cuid held in the shared Cache.
                        if (user.get(position).getCuid().equals(Cache.getInstance().getCache().getCuid())) {
                            T.showShort(that, "使用中的账号不可切换");
                        } else {
                            DialogUtil.showChangeAccountDialog(that, "是否确认切换账号", "确认将先注销，并此后默认使用该账号登陆", "确认切换", "取消切换", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On confirm, the chosen account's cuid, password and role
                                    // name are stored in preferences, together with the current
                                    // uid as parent_uid. Then the SDK logs out and the host
                                    // activity finishes. The stored values are written before
                                    // logout, so they are already in place when it runs.
                                    if (v.getId() == R.id.ixrevan_confirm_tv) {
                                        DialogUtil.dismissPopDialog();
                                        SharedPref.getInstance(acontext).putString("preaccountusername", user.get(position).getCuid());
                                        SharedPref.getInstance(acontext).putString("preaccountpassword", user.get(position).getPassword());
                                        SharedPref.getInstance(acontext).putString("preaccountrolename", user.get(position).getRoleName());
                                        SharedPref.getInstance(acontext).putString("parent_uid",Cache.getInstance().getCache().getUid());
                                        GBSDKManager.getInstance().logout();
                                        ((BaseActivity) acontext).finish();
                                    } else if (v.getId() == R.id.ixrevan_cancel_tv) {
                                        DialogUtil.dismissPopDialog();
                                    }
                                }
                            });
                        }
                    }
                }
            });

            // Opens the role detail view only when role_num parses to a positive integer.
            // Otherwise a toast explains that the account has no roles. A null or non-numeric
            // role_num makes parseInt throw.
            ixrevan_account_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Integer.parseInt(user.get(position).getRoleNum()) > 0) {
                        AccountDetailView accountDetail = new AccountDetailView(acontext, that, user.get(position), isFrom, onAccountItemClickListener);
                        ((BaseActivity) acontext).pushSingleView(accountDetail.getContentView());
                    } else {
                        T.showShort(that, "暂无无角色信息");
                    }
                }
            });

            // Deleting the account in use is refused. For any other account the confirmation text
            // states how many roles will be lost, and it is left empty when role_num is "0".
            ixrevan_account_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user.get(position).getCuid().equals(Cache.getInstance().getCache().getCuid())) {
                        T.showShort(that, "使用中的账号不可删除");
                    } else {
                        String content = user.get(position).getRoleNum().equals("0") ? "" : "删除后此账号下的" + user.get(position).getRoleNum() + "个角色将无法登陆游戏";
                        DialogUtil.showChangeAccountDialog(that, "是否确认删除", content, "确认删除", "取消删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The swipe menu is closed before the request is sent, so the row
                                // does not stay open while the list is cleared and reloaded.
                                if (v.getId() == R.id.ixrevan_confirm_tv) {
                                    DialogUtil.dismissPopDialog();
                                    DialogUtil.showDialog(that, "删除中");
                                    ixrevan_swipeMenuLayout.quickClose();
                                    deleteAccount(user.get(position));
                                } else if (v.getId() == R.id.ixrevan_cancel_tv) {
                                    DialogUtil.dismissPopDialog();
                                }

                            }
                        });
                    }
                }
            });

            // Tapping the whole row behaves like the role-area tap, but without the frozen check
            // and with one extra rule. When the list holds only one account, switching is refused
            // at once, since that account must be the one in use.
            ixrevan_accountitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFrom.equals("1")) {
                        onAccountItemClickListener.onAccountItemClick(user.get(position).getCuid(), user.get(position).getPassword());
                    } else {
                        if (user.size() > 1) {
                            if (user.get(position).getCuid().equals(Cache.getInstance().getCache().getCuid())) {
                                T.showShort(that, "使用中的账号不可切换");
                            } else {
                                DialogUtil.showChangeAccountDialog(that, "是否确认切换账号?", "确认将先注销，并此后默认使用该账号登陆", "确认切换", "取消切换", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getId() == R.id.ixrevan_confirm_tv) {
                                            DialogUtil.dismissPopDialog();
                                            SharedPref.getInstance(acontext).putString("preaccountusername", user.get(position).getCuid());
                                            SharedPref.getInstance(acontext).putString("preaccountpassword", user.get(position).getPassword());
                                            SharedPref.getInstance(acontext).putString("preaccountrolename", user.get(position).getRoleName());
                                            SharedPref.getInstance(acontext).putString("parent_uid",Cache.getInstance().getCache().getUid());
                                            GBSDKManager.getInstance().logout();
                                            ((BaseActivity) acontext).finish();
                                        } else if (v.getId() == R.id.ixrevan_cancel_tv) {
                                            DialogUtil.dismissPopDialog();
                                        }
                                    }
                                });
                            }
                        } else {
                            T.showShort(that, "使用中的账号不可切换");
                        }
                    }
                }
            });

            // Rows without a role name show the cuid and a state badge instead of the level and
            // login time. For the account in use the badge reads as in game and the using dot and
            // step area are shown. Any other roleless account is badged as new.
            if (TextUtils.isEmpty(user.get(position).getRoleName())) {
                ixrevan_rolename.setText("暂无角色信息");
                ixrevan_roleid.setText("ID:" + user.get(position).getCuid());

                ixrevan_rolelevel.setVisibility(View.INVISIBLE);
                ixrevan_account_state.setVisibility(View.VISIBLE);
                ixrevan_rllogininfo.setVisibility(View.INVISIBLE);

                ixrevan_account_newspot.setVisibility(View.VISIBLE);

                if (Cache.getInstance().getCache().getCuid().equals(user.get(position).getCuid())) {
                    ixrevan_account_state.setText("游戏中");
                    ixrevan_account_state.setBackgroundResource(R.drawable.ixrevan_accountisloading_bg);
                    ixrevan_account_state.setTextColor(acontext.getResources().getColor(R.color.color_white_ffffff));

                    ixrevan_ivaccountusing_spot.setVisibility(View.VISIBLE);
                    ixrevan_account_newspot.setVisibility(View.INVISIBLE);

                    ixrevan_rl_step.setVisibility(View.VISIBLE);
                    ixrevan_dividertop.setVisibility(View.INVISIBLE);
                    ixrevan_dividerbottom.setVisibility(View.INVISIBLE);
                    ixrevan_statedivider.setBackgroundColor(Color.parseColor("#3ec234"));
                } else {
                    ixrevan_account_state.setText("新账号");
                    ixrevan_account_state.setBackgroundResource(R.drawable.ixrevan_newaccount_bg);
                    ixrevan_account_state.setTextColor(Color.parseColor("#ff6900"));

                    ixrevan_ivaccountusing_spot.setVisibility(View.INVISIBLE);
                    ixrevan_account_newspot.setVisibility(View.VISIBLE);
                    ixrevan_rl_step.setVisibility(View.INVISIBLE);
                    ixrevan_statedivider.setBackgroundColor(Color.parseColor("#aaaaaa"));
                }
            } else {
                // Rows with a role show the level and login info. For a frozen account the ID line
                // omits the server name.
                ixrevan_rolelevel.setVisibility(View.VISIBLE);
                ixrevan_account_state.setVisibility(View.INVISIBLE);
                ixrevan_rllogininfo.setVisibility(View.VISIBLE);
                ixrevan_rl_step.setVisibility(View.VISIBLE);

                ixrevan_rolename.setText("最后角色:" + (TextUtils.isEmpty(user.get(position).getRoleName()) ? "暂无无角色信息" : user.get(position).getRoleName()));
                ixrevan_rolelevel.setText("Lv" + user.get(position).getRoleLevel());
                if ("2".equals(user.get(position).getLoginStatus())) {
                    ixrevan_roleid.setText("ID:" + user.get(position).getCuid() + "(" + user.get(position).getRoleNum() + "个角色)");
                } else {
                    ixrevan_roleid.setText("ID:" + user.get(position).getCuid() + "(" + user.get(position).getRoleNum() + "个角色) | " + user.get(position).getServername());
                }
                // A login_time shaped "yyyy-MM-dd HH:mm:ss" is split on the space. Characters 5 to
                // 10 of the date give "MM-dd", and the first five characters of the time give
                // "HH:mm". A value without a space or with shorter parts would throw here.
                String datetime = user.get(position).getTime();
                if (!TextUtils.isEmpty(datetime)) {
                    String[] strings = datetime.split(" ");
                    ixrevan_logindate.setText(strings[0].substring(5, 10));
                    ixrevan_logintime.setText(strings[1].substring(0, 5));
                }
                // Divider placement, traced with hasRoleStart 2 and 5 accounts. Row 2 gets only a
                // bottom divider, and row 3 gets both. Row 4 gets both at first, but as the last
                // row it loses its bottom divider.
                if (hasRoleStart != -1) {
                    if (position == hasRoleStart) {
                        ixrevan_dividertop.setVisibility(View.INVISIBLE);
                        ixrevan_dividerbottom.setVisibility(View.VISIBLE);
                    } else if (position > hasRoleStart) {
                        ixrevan_dividertop.setVisibility(View.VISIBLE);
                        ixrevan_dividerbottom.setVisibility(View.VISIBLE);
                    } else {
                        ixrevan_dividertop.setVisibility(View.INVISIBLE);
                        ixrevan_dividerbottom.setVisibility(View.INVISIBLE);
                    }
                    if (position == user.size() - 1) {
                        ixrevan_dividerbottom.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ixrevan_dividertop.setVisibility(View.INVISIBLE);
                    ixrevan_dividerbottom.setVisibility(View.INVISIBLE);
                }

                // The account in use replaces its login info with the in-game badge and the using
                // dot. Every other role row shows its login info and the new dot.
                if (Cache.getInstance().getCache().getCuid().equals(user.get(position).getCuid())) {
                    ixrevan_account_state.setVisibility(View.VISIBLE);
                    ixrevan_rllogininfo.setVisibility(View.INVISIBLE);

                    ixrevan_account_state.setText("游戏中");
                    ixrevan_account_state.setBackgroundResource(R.drawable.ixrevan_accountisloading_bg);
                    ixrevan_account_state.setTextColor(acontext.getResources().getColor(R.color.color_white_ffffff));

                    ixrevan_ivaccountusing_spot.setVisibility(View.VISIBLE);
                    ixrevan_account_newspot.setVisibility(View.INVISIBLE);
                    ixrevan_statedivider.setBackgroundColor(Color.parseColor("#3ec234"));
                } else {
                    ixrevan_account_state.setVisibility(View.INVISIBLE);
                    ixrevan_rllogininfo.setVisibility(View.VISIBLE);
                    ixrevan_ivaccountusing_spot.setVisibility(View.INVISIBLE);
                    ixrevan_account_newspot.setVisibility(View.VISIBLE);
                    ixrevan_statedivider.setBackgroundColor(Color.parseColor("#aaaaaa"));
                }
            }

            //首次进入的引导页
            if (position == 0 && SharedPref.getInstance(acontext).getBoolean("guibeiguideview", true)) {
                NewbieGuide.with(that)
                        .setLabel("guide1")
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance()
                                .addHighLight(ixrevan_role_content)
                                .setLayoutRes(R.layout.ixrevan_guide_one)
                        ).addGuidePage(GuidePage.newInstance()
                        .addHighLight(ixrevan_role_content)
                        .setLayoutRes(R.layout.ixrevan_guide_simple)
                ).show();
                SharedPref.getInstance(acontext).putBoolean("guibeiguideview", false);
            }
            return item;
        }
    }

    /**
     * Loads one page of sub-accounts for the current uid and appends it to the shared list. Every
     * response path marks loading complete, so the list never stays in its loading state.
     */
    public class GetChildListAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The request body carries the current uid together with pageNo and pageSize. A
                // JSONException is only logged, and the request is still sent with whatever fields
                // were set.
                jsonObject.put("user_id", Cache.getInstance().getCache().getUid());
                jsonObject.put("pageNo", pageNo);
                jsonObject.put("pageSize", pageSize);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).getChildList(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // The progress dialog is always dismissed first, whether the page was the initial
            // load, a load-more or a reload after an add or delete.
            DialogUtil.dismissDialog();
            if (map != null && !map.isEmpty()) {
                // code is converted with String.valueOf, so both a numeric 0 and the string "0"
                // count as success.
                if ("0".equals(String.valueOf(map.get("code")))) {
                    List<Map<String, Object>> mapList = (ArrayList<Map<String, Object>>) map.get("data");
                    //请求回来的子账号不为空
                    if (mapList != null && !mapList.isEmpty()) {
                        for (int i = 0; i < mapList.size(); i++) {
                            Map<String, Object> stringMap = mapList.get(i);
                            UserInfo userInfo = new UserInfo();
                            // Every field except login_status is cast to String, so a server value
                            // of another type would throw ClassCastException here. login_status
                            // goes through String.valueOf, which turns a number 2 into "2" and an
                            // absent value into "null".
                            userInfo.setUid((String) stringMap.get("user_id"));
                            userInfo.setRoleName((String) stringMap.get("role_name"));
                            userInfo.setServername((String) stringMap.get("server_name"));
                            userInfo.setStatus((String) stringMap.get("status"));
                            userInfo.setCuid((String) stringMap.get("c_user_id"));
                            userInfo.setPassword((String) stringMap.get("login_pwd"));
                            userInfo.setIsselected((String) stringMap.get("default_login"));
                            userInfo.setGameid(Cache.getInstance().getGameid());
                            userInfo.setRoleNum((String) stringMap.get("role_num"));
                            userInfo.setRoleLevel((String) stringMap.get("lev"));
                            userInfo.setTime((String) stringMap.get("login_time"));
                            userInfo.setLoginStatus(String.valueOf(stringMap.get("login_status")));
                            user.add(userInfo);
                        }
                        // hasRoleStart is recomputed over the whole accumulated list rather than
                        // just the new page. This keeps the divider start correct when a later
                        // page holds the first account with a role.
                        hasRoleStart = -1;
                        for (int i = 0; i < user.size(); i++) {
                            if (!TextUtils.isEmpty(user.get(i).getRoleName())) {
                                hasRoleStart = i;
                                break;
                            }
                        }
                        userAdapter.notifyDataSetChanged();
                        if (user.size() < pageSize) {//不足一页时不再加载更多
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }
                        // pageNo advances only after a non-empty page. An empty page leaves it
                        // unchanged and turns off load-more instead.
                        pageNo += 1;
                    } else {
                        canLoadMore = false;
                    }
                    ixrevan_lv_account.setLoadCompleted();
                } else {
                    // When the code is not "0", the server's msg is shown as a toast.
                    T.showShort(that, String.valueOf(map.get("msg")));
                    ixrevan_lv_account.setLoadCompleted();
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
                ixrevan_lv_account.setLoadCompleted();
            }

        }
    }

    /**
     * Asks the server to create a sub-account for the current uid, re-enables the create button,
     * then reloads the list from page 1.
     */
    public class AddAccountAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Cache.getInstance().getCache().getUid());
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).addAccount(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            DialogUtil.dismissDialog();
            ixrevan_create_account.setEnabled(true);
            // Any non-empty response counts as done, whatever its code. Its msg is shown, the list
            // is cleared, pageNo is reset and the first page is fetched again. The list is cleared
            // before the fetch because new pages are appended.
            if (map != null && !map.isEmpty()) {
                T.showShort(that, String.valueOf(map.get("msg")));
                if (!user.isEmpty()) {
                    user.clear();
                }
                pageNo = 1;
                getChildListAsyTask();
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }

    /**
     * Deletes one sub-account by its cuid. On success it rebuilds the list from page 1, and
     * otherwise it shows the server message and leaves the list unchanged.
     */
    public class DeleteAccountAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * The account chosen for deletion. Only its cuid is read, in doInBackground.
         */
        private UserInfo userSelected;

        public DeleteAccountAsyTask(UserInfo userSelected) {
            this.userSelected = userSelected;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("c_user_id", userSelected.getCuid());
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).deleteAccount(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            DialogUtil.dismissDialog();
            if (map != null && !map.isEmpty()) {
                // Only code "0" triggers the clear and reload, so a refused delete keeps the rows
                // already shown.
                if ("0".equals(String.valueOf(map.get("code")))) {
                    userSelected = null;
                    if (!user.isEmpty()) {
                        user.clear();
                    }
                    pageNo = 1;
                    getChildListAsyTask();
                } else {
                    T.showShort(that, String.valueOf(map.get("msg")));
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }
}
