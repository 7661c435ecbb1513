/*
 * Home screen: loads the first URL in the role's list into a bridged web view and adds a
 * right-hand menu button. onCreateView inflates, then runs initView to find the views and register
 * the click, then initEvent to load the page, show the refresh spinner and register bridge
 * handlers. The menu button opens PersonalBusinessMenuPopup, anchored to that button, and passes
 * it the same web view.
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
import cn.norletro.dp.util.PersonalBusinessMenuPopup;
import cn.norletro.dp.util.TokenUtil;
import cn.norletro.dp.view.AutoSwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * JSFragment-首页
 */

public class PersonalHomeFragment extends BaseFragment implements View.OnClickListener {
    public LinearLayout linearLayoutRight, linearLayoutLoading;
    private AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_persion_home, null);
        initView();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        linearLayoutRight = (LinearLayout) view.findViewById(R.id.fragment_personal_linear_right);
        bridgeWebView = (BridgeWebView) view.findViewById(R.id.fragment_persion_bridgeWebView);
        linearLayoutLoading = (LinearLayout) view.findViewById(R.id.fragment_loading_linearLayout);
        autoSwipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.fragment_persion_swipeRefreshLayout);
        // The fragment itself is the listener, so clicks reach the onClick override below.
        linearLayoutRight.setOnClickListener(this);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        BaseWebViewActivity baseWebViewActivity = new BaseWebViewActivity();
        TokenUtil tokenUtil = new TokenUtil();
        String accountRoleId = tokenUtil.getAccountRoleId();
        // Index 0 is the home page of the role's URL row. For example, role "202" gives
        // Router.personalUrl[0][0].
        myUrl = homeUrl(accountRoleId)[0];
        // This is the three-argument form of setWebView. The other fragments call a four-argument
        // form that ends with null.
        baseWebViewActivity.setWebView(myUrl, autoSwipeRefreshLayout, bridgeWebView);
        setOpenRefresh(autoSwipeRefreshLayout);
        setWebView(bridgeWebView, linearLayoutLoading);
    }

    @Override
    public void onClick(View v) {
        // BaseFragment.onClick is not called here, so any base click handling is skipped for this
        // fragment.
        if (v.getId() == R.id.fragment_personal_linear_right) {
            // The popup is anchored to the button found again through getView(). It receives
            // bridgeWebView, the page this fragment loaded.
            new PersonalBusinessMenuPopup(getActivity()).showPopupWindow(getView().findViewById(R.id.fragment_personal_linear_right), bridgeWebView);
        }
    }
}
