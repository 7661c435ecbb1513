/*
 * Base for fragments that hold a JSBridge web view. It maps a role id to a list of page URLs,
 * registers the page's bridge handlers, and drives the refresh spinner. Subclasses set
 * bridgeWebView and call initView and then initEvent. From the second resume onward, a fragment
 * that AppManager reports as current asks the page to refresh. A "refresh" broadcast, registered
 * on the activity for the lifetime of the view, is forwarded to the page only when this fragment
 * is the host's currentJFragment.
 */
package cn.norletro.dp.fragment.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseTabBarViewController;
import cn.norletro.dp.activity.role.DoctorHomeActivity;
import cn.norletro.dp.activity.role.ExpertHomeActivity;
import cn.norletro.dp.activity.role.ServiceHomeActivity;
import cn.norletro.dp.appliaction.MyApplication;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.DensityUtil;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.StringFormat;
import cn.norletro.dp.util.TokenUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含JSBridge的fragment
 */

public class BaseFragment extends Fragment implements View.OnClickListener{
    /**
     * Subclasses assign this field in initView. onResume and callHandler read it and skip their
     * work while it is null.
     */
    public BridgeWebView bridgeWebView;
    FileUtil fileUtil = new FileUtil();
    //获取首页url
    public String myUrl = null;
    //加载后为true
    private boolean isLoaded = false;
    //注册在activity上的刷新广播，fragment的视图销毁时注销
    private refreshBroadcast refreshReceiver;

    //下拉刷新开启
    public void setOpenRefresh(SwipeRefreshLayout swipeRefreshLayout){
        // The spinner is placed from 0 to 24dp below the top. setRefreshing(true) shows it at
        // once, and nothing in this class hides it again.
        swipeRefreshLayout.setProgressViewOffset(false,0, DensityUtil.dip2px(MyApplication.getInstance(),24f));
        swipeRefreshLayout.setRefreshing(true);
    }
    //下拉刷新关闭
    public void setCloseRefresh(SwipeRefreshLayout swipeRefreshLayout){
        swipeRefreshLayout.setProgressViewOffset(false,0, DensityUtil.dip2px(MyApplication.getInstance(),24f));
        // Disabling the layout stops the pull gesture. It does not change whether the spinner is
        // currently shown.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // UnzipAssets runs on every resume, not only the first.
        fileUtil.UnzipAssets();
        //刷新h5
        BaseFragment baseFragment = AppManager.getAppManager().currentFragment();
        //已经加载过
        if(isLoaded && bridgeWebView != null){
            //当前fragment对应当前屏幕
            if(baseFragment != null && baseFragment == this){
                // This runs only from the second resume onward and only for the fragment
                // AppManager reports as current. The first resume just sets isLoaded, so a freshly
                // opened page is not refreshed twice.
                baseFragment.bridgeWebView.callHandler("appBridgeRefresh", null,
                        new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });
            }
        }else{
            //打开新的fragment
            if(!isLoaded){
                isLoaded = true;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }

    //查找页面控件，子类在onCreateView里调用
    public void initView() {
    }

    //设置页面事件和网页
    public void initEvent() {
    }
    public void showToast(String toastText) {
        if(!TextUtils.isEmpty(toastText))
            Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    //根据角色获取各页面的url
    public String [] homeUrl(String accountRoleId){
        // An empty or null role returns null before the string switch, which would otherwise throw
        // on null.
        if(TextUtils.isEmpty(accountRoleId))
            return null;
        String[] urls = null;
        // -1 is the value for "no match". Roles map as 202→0, 201→1 and 301→2; any other role
        // leaves -1 and returns null. For example, "201" returns Router.personalUrl[1].
        int i = -1;
        switch (accountRoleId) {
            case "201":
                i = 1;
                break;
            case "202":
                i = 0;
                break;
            case "301":
                i = 2;
                break;
        }
        switch (i){
            case 0:
                urls = Router.personalUrl[0];
                break;
            case 1:
                urls = Router.personalUrl[1];
                break;
            case 2:
                urls = Router.personalUrl[2];
                break;
        }
        return urls;
    }

    /**
     * The page calls the three handlers by name: loading visibility, a yes/no dialog, and a
     * nav-count refresh.
     */
    public void setWebView(BridgeWebView bridgeWebView, LinearLayout linearLayoutLoading){
        //显示加载线性布局隐藏
        bridgeWebView.registerHandler("appBridgeLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    // The page sends {"data":1} to show the loading layout; any other integer
                    // hides it. If the JSON is bad or has no int "data", visibility stays as it
                    // was, and the original data is still echoed back below.
                    int isViewshow = object.getInt("data");
                    if(isViewshow == 1){
                        linearLayoutLoading.setVisibility(View.VISIBLE);
                    }else{
                        linearLayoutLoading.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(data);
            }
        });
        //弹框
        bridgeWebView.registerHandler("appBridgeConfirmPop", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String message = jsonObject.getString("message");
                    // The page's callback is answered only when a dialog button is tapped. If the
                    // JSON fails to parse, no dialog appears and the callback is never called.
                    showDiagnosisDialog(message, function);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //更新按钮
        bridgeWebView.registerHandler("appBridgeNavCountChange", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The data is ignored and the callback function is not called.
                changeBtnNumber();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver listens for the "refresh" action on the host activity. It is paired with
        // the unregister in onDestroyView, so each view lifetime registers once.
        if(getActivity() != null)
            getActivity().registerReceiver(refreshReceiver = new refreshBroadcast(),new IntentFilter("refresh"));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks stop a second unregister when onDestroyView runs without a registration
        // before it.
        if(refreshReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    public class refreshBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only lets "refresh" through. The string "fnname" names the page handler
            // to call, and "param" is its argument.
            if(intent.getAction().equals("refresh")){
                callHandler(intent.getStringExtra("fnname"),intent.getStringExtra("param"));
            }
        }
    }
    public void callHandler(String fnname,String param){
        // The host activity must be a BaseTabBarViewController, or this cast throws. Only the
        // fragment that host marks as current passes the broadcast on.
        if (this != ((BaseTabBarViewController) getActivity()).currentJFragment) {
            return;
        }
        // An empty handler name, or a view that has not been set up yet, makes the broadcast do
        // nothing.
        if(! TextUtils.isEmpty(fnname) && bridgeWebView != null){
            bridgeWebView.callHandler(fnname, param, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    //改变按钮数量
    public void changeBtnNumber(){
        TokenUtil tokenUtil = new TokenUtil();
        String roleId = tokenUtil.getAccountRoleId();
        // Each role expects its own host activity type: 301 a DoctorHomeActivity, 201 a
        // ServiceHomeActivity, 202 an ExpertHomeActivity. Other roles do nothing.
        if(roleId.equals("301")){
            DoctorHomeActivity doctorHomeActivity = (DoctorHomeActivity) getActivity();
            doctorHomeActivity.responseBtnNumber();
            return;
        }
        if(roleId.equals("201")){
            ServiceHomeActivity serviceHomeActivity = (ServiceHomeActivity) getActivity();
            serviceHomeActivity.responseBtnNumber();
            return;
        }
        if(roleId.equals("202")){
            ExpertHomeActivity expertHomeActivity = (ExpertHomeActivity) getActivity();
            expertHomeActivity.responseBtnNumber();
            return;
        }
    }

    //确认弹框
    public void showDiagnosisDialog(String message,final CallBackFunction function) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The custom layout is set after show(), because AlertDialog installs its own content the
        // first time it is shown.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_diagnosis_dialog);
        TextView confirm = (TextView) window.findViewById(R.id.diagnosis_dialog_title);
        TextView tv_ok = (TextView) window.findViewById(R.id.diagnosis_dialog_ok);
        TextView tv_cancel = (TextView) window.findViewById(R.id.diagnosis_dialog_cancel);
        confirm.setText(message);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page receives the value that StringFormat.booleanToJsonObject builds from
                // key "data" and true, and the dialog then closes. Cancel below sends false in the
                // same way.
                function.onCallBack(StringFormat.booleanToJsonObject("data",true));
                alertDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.onCallBack(StringFormat.booleanToJsonObject("data",false));
                alertDialog.dismiss();
            }
        });
    }
}
