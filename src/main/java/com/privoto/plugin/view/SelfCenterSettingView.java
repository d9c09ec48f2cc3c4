/*
 * Builds the settings grid of the personal center and sends each tapped entry to a screen.
 * initData fills a list of FloatViewConfig entries, four fixed and a fifth that depends on a
 * cached flag, and hands the list to SafeCenterAdapter for the grid. The item listener reads each
 * entry's category: "1" pushes a native view chosen by nameId, and "2" opens a web view for the
 * entry's URL. The constructor calls initUI before initData because initData sets the adapter on
 * the grid field that initUI looks up.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.FloatViewConfig;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.view.adapter.SafeCenterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-设置
 * .
 */
public class SelfCenterSettingView extends BaseView {
    
    /**
     * Host activity. It must be a BaseActivity, because the item listener and onClick cast it to
     * one.
     */
    private Activity acontext;
    private Activity that;
    private ImageView lb_security_back;
    private ImageView ixrevan_security_close;
    private GridView mGridView;
    /**
     * Entries in display order, rebuilt each time initData runs.
     */
    private List<FloatViewConfig> mFloatViewConfigs;
    private List<IGBSDKListener> mlisteners;
    
    /**
     * 构造方法
     *
     * @param acontext
     * @param that
     * @param mlisteners
     */
    public SelfCenterSettingView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners) {
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_security_center, null);
        initUI();
        initData();
    }
    
    @Override
    public View getContentView() {
        return content_view;
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        mFloatViewConfigs = new ArrayList<>();
    
        // In the click switch below, category "1" with nameId "1", "2" or "3" opens the
        // reset-password, change-phone or payment-record view.
        FloatViewConfig configOne = new FloatViewConfig();
        configOne.setCategory("1");
        configOne.setName("重置密码");
        configOne.setNameId("1");
        mFloatViewConfigs.add(configOne);
    
        FloatViewConfig configTwo = new FloatViewConfig();
        configTwo.setCategory("1");
        configTwo.setName("换绑手机");
        configTwo.setNameId("2");
        mFloatViewConfigs.add(configTwo);
    
        FloatViewConfig configThree = new FloatViewConfig();
        configThree.setCategory("1");
        configThree.setName("付款记录");
        configThree.setNameId("3");
        mFloatViewConfigs.add(configThree);
    
        // The only category "2" entry. Its URL is read from the cached HTML links when the list is
        // built, not when the entry is tapped.
        FloatViewConfig configFour = new FloatViewConfig();
        configFour.setCategory("2");
        configFour.setName("实名认证");
        configFour.setUrl(Cache.getInstance().getHtmlLink().getAuthUrl());
        configFour.setNameId("4");
        mFloatViewConfigs.add(configFour);
        // 服务端未配置该字段、字段为空或值为0时才显示
        String isset = Cache.getInstance().getCustomAccount();
        if (isset == null || TextUtils.isEmpty(isset) || isset.equals("0")) {
            FloatViewConfig configFive = new FloatViewConfig();
            configFive.setCategory("1");
            configFive.setName("设置账号");
            configFive.setUrl(Cache.getInstance().getHtmlLink().getAuthUrl());
            configFive.setNameId("5");
            mFloatViewConfigs.add(configFive);
        }
        SafeCenterAdapter adapter = new SafeCenterAdapter(acontext, mFloatViewConfigs);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast needs the adapter's getItem to return the FloatViewConfig at that
                // position. The target is chosen by nameId, not by position, so whether the fifth
                // entry is present shifts nothing.
                FloatViewConfig floatViewConfig = (FloatViewConfig) parent.getAdapter().getItem(position);
                BaseActivity baseActivity = (BaseActivity) acontext;
                switch (floatViewConfig.getCategory()) {
                    case "1":
                        // nameId "4" never reaches this switch, because that entry has category
                        // "2". Any id not listed does nothing.
                        switch (floatViewConfig.getNameId()) {
                            case "1":
                                baseActivity.pushView2Stack(
                                    new ResetPassView(acontext, that, mlisteners, "resetpass").getContentView());
                                break;
                            case "2":
                                baseActivity.pushView2Stack(
                                    new ResetPassView(acontext, that, mlisteners, "changephone").getContentView());
                                break;
                            case "3":
                                baseActivity
                                    .pushView2Stack(new PayRecordView(acontext, that, mlisteners).getContentView());
                                break;
                            case "5":
                                baseActivity.pushView2Stack(
                                    new ResetPassView(acontext, that, mlisteners, "resetAccount").getContentView());
                                break;
                            
                            default:
                                
                                break;
                        }
                        
                        break;
                    case "2":
                        // Uses pushSingleView rather than pushView2Stack. The entry's name is
                        // passed as the page title along with its URL.
                        baseActivity.pushSingleView(
                            new FloatWebView(baseActivity, that, null, floatViewConfig.getUrl(), floatViewConfig.getName(), false).getContentView());
                        break;
                    
                    default:
                        break;
                }
            }
        });
    }
    
    /**
     * 初始化UI
     */
    private void initUI() {
        lb_security_back = (ImageView) content_view.findViewById(R.id.lb_security_back);
        ixrevan_security_close = (ImageView) content_view.findViewById(R.id.ixrevan_security_close);
        mGridView = (GridView) content_view.findViewById(R.id.gridView);
        lb_security_back.setOnClickListener(this);
        ixrevan_security_close.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Back pops this view off the host's stack; close finishes the whole host activity.
        if (lb_security_back != null && lb_security_back.getId() == v.getId()) { //返回
            ((BaseActivity) acontext).popViewFromStack();
        }
        if (ixrevan_security_close != null && ixrevan_security_close.getId() == v.getId()) { //关闭
            ((BaseActivity) acontext).finish();
        }
    }
}
