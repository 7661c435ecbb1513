/*
 * Shows a bridged web page chosen by the account's role, with a right-hand header button that
 * opens a case activity. onCreateView inflates the layout and then calls initView and initEvent in
 * that order, because initEvent uses the views that initView finds. initView also changes the
 * title and hides the right-hand button for roles "201" and "202". initEvent loads the third URL
 * in the role's list, starts the refresh spinner, and registers the base class's bridge handlers
 * on the same web view.
 */
package cn.norletro.dp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseWebViewActivity;
import cn.norletro.dp.activity.detail.DiagnoseCaseActivity;
import cn.norletro.dp.appliaction.MyApplication;
import cn.norletro.dp.fragment.base.BaseFragment;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.util.TokenUtil;
import cn.norletro.dp.view.AutoSwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class MolecularFragment extends BaseFragment {
    private AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    private TextView centerTitle;
    /**
     * Both layouts are public fields, so other code can change their visibility after initView has
     * run.
     */
    public LinearLayout linearLayoutRight,linearLayoutLoading;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_molecular_detection, null);
        initView();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        centerTitle = (TextView) view.findViewById(R.id.fragment_molecular_center_title);
        linearLayoutRight = (LinearLayout) view.findViewById(R.id.fragment_molecular_linear_right);
        bridgeWebView = (BridgeWebView) view.findViewById(R.id.fragment_molecular_bridgeWebView);
        linearLayoutLoading = (LinearLayout) view.findViewById(R.id.fragment_molecular_loading_linearLayout);
        autoSwipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.fragment_molecular_swipeRefreshLayout);
        // The click is handled in onClick below, and only while the button is visible. For roles
        // 201 and 202 it is hidden a few lines later.
        linearLayoutRight.setOnClickListener(this);

        TokenUtil tokenUtil = new TokenUtil();
        String roleId = tokenUtil.getAccountRoleId();
        // equals is called on roleId, so this assumes TokenUtil returns a non-null role id. If it
        // returns null, the view is never set up.
        if(roleId.equals("201") || roleId.equals("202")){
            centerTitle.setText("冰冻病例");
            linearLayoutRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        BaseWebViewActivity baseWebViewActivity = new BaseWebViewActivity();
        TokenUtil tokenUtil = new TokenUtil();
        String accountRoleId = tokenUtil.getAccountRoleId();
        // homeUrl returns null for an empty or unrecognised role, so the [2] index throws in those
        // cases. For role "301" it takes Router.personalUrl[2][2].
        myUrl = homeUrl(accountRoleId)[2];
        baseWebViewActivity.setWebView(myUrl,autoSwipeRefreshLayout,bridgeWebView,null);
        setOpenRefresh(autoSwipeRefreshLayout);
        setWebView(bridgeWebView,linearLayoutLoading);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.fragment_molecular_linear_right){
            // The activity is started from the application context, not from the fragment's
            // activity. That is why FLAG_ACTIVITY_NEW_TASK is set below; without it startActivity
            // would fail.
            Intent intent = new Intent(MyApplication.getInstance(), DiagnoseCaseActivity.class);
            intent.putExtra("url", Router.moleculeApplicationUrl);
            // The current title text is sent along as the title of the next screen.
            intent.putExtra("title",centerTitle.getText());
            intent.putExtra("refresh",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }
}
