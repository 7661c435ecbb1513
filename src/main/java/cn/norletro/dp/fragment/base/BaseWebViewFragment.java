/*
 * Fragment shell with a right-hand button, a bridged web view and a refresh layout, found by
 * base_webView_* ids. onCreateView only inflates. It does not call initView, so code that uses
 * this class must call initView after the view exists.
 */
package cn.norletro.dp.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norletro.dp.R;
import cn.norletro.dp.view.AutoSwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class BaseWebViewFragment extends BaseFragment {
    /**
     * This private field hides BaseFragment.bridgeWebView. initView fills only this one, so the
     * base class's resume and broadcast logic still sees its own field.
     */
    private BridgeWebView bridgeWebView;
    private AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    public LinearLayout linearLayoutRight;
    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_persion_home, null);
        // view is set here. initView reads it, so initView can run only after this method returns.
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        linearLayoutRight = (LinearLayout) view.findViewById(R.id.base_webView_linear_right);
        bridgeWebView = (BridgeWebView) view.findViewById(R.id.base_webView_bridgeWebView);
        autoSwipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.base_webView_swipeRefreshLayout);
        // Clicks go to BaseFragment.onClick unless a subclass overrides it.
        linearLayoutRight.setOnClickListener(this);
    }
}
