/*
 * Shows one web page of a role's home tabs. onCreateView inflates the layout, binds the views and
 * then loads the address that urlIndex picks from the role's list in homeUrl. initView must run
 * before initEvent, because initEvent uses the bound views. Subclasses change the page only by
 * overriding urlIndex.
 */
package cn.norletro.dp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseWebViewActivity;
import cn.norletro.dp.fragment.base.BaseFragment;
import cn.norletro.dp.util.TokenUtil;
import cn.norletro.dp.view.AutoSwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * JSFragment-会诊（底部第二页）
 */
public class GroupFragment extends BaseFragment {
    private LinearLayout linearLayoutLoading;
    private AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout params are not applied.
        view = inflater.inflate(R.layout.fragment_my, null);
        initView();
        initEvent();
        return view;
    }

    //这一页在角色页面地址（Router.personalUrl）里的位置
    public int urlIndex() {
        return 1;
    }

    @Override
    public void initView() {
        super.initView();
        bridgeWebView = (BridgeWebView) view.findViewById(R.id.fragment_my_bridgeWebView);
        linearLayoutLoading = (LinearLayout) view.findViewById(R.id.fragment_my_loading_linearLayout);
        autoSwipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.fragment_my_swipeRefreshLayout);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        // urlIndex must stay within the array that homeUrl returns for the saved role id.
        myUrl = homeUrl(new TokenUtil().getAccountRoleId())[urlIndex()];
        // A plain BaseWebViewActivity instance is used only to configure the web view; null is
        // passed where JFragment passes itself.
        new BaseWebViewActivity().setWebView(myUrl, autoSwipeRefreshLayout, bridgeWebView, null);
        setOpenRefresh(autoSwipeRefreshLayout);
        setWebView(bridgeWebView, linearLayoutLoading);
    }
}
