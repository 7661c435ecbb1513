/*
 * Shows the role's last page URL in a bridged web view that supports pull-to-refresh. The fragment
 * is built by inflate, then initView, then initEvent. It has no buttons of its own.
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
 * JSFragment-我
 */

public class MyFragment extends BaseFragment  {
    private LinearLayout linearLayoutLoading;
    private AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, null);
        initView();
        initEvent();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The base implementation always receives true here, whatever value of hidden arrives.
        super.onHiddenChanged(true);
    }

    @Override
    public void initView() {
        super.initView();
        // bridgeWebView is the inherited field. BaseFragment's onResume refresh and the
        // broadcast-driven callHandler both read it.
        bridgeWebView = (BridgeWebView) view.findViewById(R.id.fragment_my_bridgeWebView);
        linearLayoutLoading = (LinearLayout) view.findViewById(R.id.fragment_my_loading_linearLayout);
        autoSwipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.fragment_my_swipeRefreshLayout);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        BaseWebViewActivity baseWebViewActivity = new BaseWebViewActivity();
        TokenUtil tokenUtil = new TokenUtil();
        String roleId = tokenUtil.getAccountRoleId();
        // myUrls is null when the role is empty or not one of 201, 202 or 301. The next line then
        // throws.
        String[] myUrls = homeUrl(roleId);
        // The last entry is taken rather than a fixed index, so this follows the length of each
        // row in Router.personalUrl.
        myUrl = myUrls[myUrls.length - 1];
        baseWebViewActivity.setWebView(myUrl,autoSwipeRefreshLayout,bridgeWebView,null);
        setOpenRefresh(autoSwipeRefreshLayout);
        // Registers the loading, confirm-pop and nav-count bridge handlers, so the page can toggle
        // linearLayoutLoading.
        setWebView(bridgeWebView,linearLayoutLoading);
    }

}
