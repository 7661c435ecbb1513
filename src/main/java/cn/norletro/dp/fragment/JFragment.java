/*
 * Builds one web page of a navigation group from a JSON page config and lets the page and the
 * native top bar talk through the JS bridge. initPageJsonData stores the config before the view
 * exists. onCreateView then binds the views, draws the top bar with initViewFromJsonData, appends
 * any "param" extra to the url and loads it through the baseWebViewActivity helper. Bar buttons,
 * segment changes and side-view rows all end in callPage, which sends a JSON object to a named
 * page handler. showLeftViewFromData fills the side view, and hideLeftView or putViewOn closes it.
 */
package cn.norletro.dp.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.support.v4.widget.CompoundButtonCompat;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseTabBarViewController;
import cn.norletro.dp.activity.base.BaseWebViewActivity;
import cn.norletro.dp.entityClass.leftViewEntity;
import cn.norletro.dp.fragment.base.BaseFragment;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.DensityUtil;
import cn.norletro.dp.view.AutoSwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航组（JBarWeb）里的一页网页，由页面配置生成（AppPageConfig，或页面传来的JSON）。配置的键：
 * url            页面地址：H5包里的相对地址或完整地址（Router.changeWebUrl）
 * title          顶栏标题
 * statusBarColor 状态栏颜色，如"#22ACFD"
 * landscape      true时横屏（组里只有这一页时）
 * rightButtons   顶栏右边的按钮[{"text","action","param"}]，点击调用页面的action，数据{"param","key":按钮的view id}
 *                （页面可以用这个id调appBridgeDropdownMenu在按钮下弹出菜单）
 * segments       顶栏的分段按钮["待诊断","已诊断"]；切换时调用页面的segmentAction，数据{"SegmentIndex":n}
 * 没有标题、按钮和分段时不显示顶栏。打开页面时传的param加在url后（param=...）交给页面。
 * 侧边栏（appBridgeShowLeftView）的数据：{"items":[{"action","param","text","subText","isSelected"}]}，
 * 点击一项时关闭侧边栏并调用页面的action，数据{"param"}。
 */
public class JFragment extends BaseFragment {
    //设置网页和注册页面回调用的对象，页面的回调（payFunction等）也存在这里
    public BaseWebViewActivity baseWebViewActivity = new BaseWebViewActivity();
    /**
     * Read from the config's "landscape" key; stays false unless a config sets it.
     */
    public boolean landscape = false;
    public boolean hideBottomBar = false;
    /**
     * Background colour of the top bar; replaced when the config has statusBarColor.
     */
    public int uiStatusBarStyle = 0xFF22ACFD;
    /**
     * Empty until initPageJsonData supplies a config, so every key read before then gives an empty
     * value.
     */
    private JSONObject pageConfig = new JSONObject();
    private View view;
    private TextView titleText;
    private LinearLayout topBar, rightButtons, leftView;
    private RadioGroup segments;

    public void initPageJsonData(JSONObject pageConfig) {
        // A null config is ignored and the previous one, possibly the empty default, stays.
        if (pageConfig == null) {
            return;
        }
        // Only stores values. If the view already exists, initViewFromJsonData must be called
        // again to redraw the bar.
        this.pageConfig = pageConfig;
        landscape = pageConfig.optBoolean("landscape");
        // isNull is true both when the key is missing and when it holds JSON null. A present
        // string must be a colour Color.parseColor accepts, such as "#22ACFD", or it throws
        // IllegalArgumentException.
        if (!pageConfig.isNull("statusBarColor")) {
            uiStatusBarStyle = Color.parseColor(pageConfig.optString("statusBarColor"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_j, container, false);
        topBar = (LinearLayout) view.findViewById(R.id.j_top_bar);
        titleText = (TextView) view.findViewById(R.id.j_title);
        segments = (RadioGroup) view.findViewById(R.id.j_segments);
        rightButtons = (LinearLayout) view.findViewById(R.id.j_right_buttons);
        leftView = (LinearLayout) view.findViewById(R.id.j_left_view);
        bridgeWebView = view.findViewById(R.id.j_bridgeWebView);
        AutoSwipeRefreshLayout autoSwipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.j_swipeRefreshLayout);
        initViewFromJsonData();
        String url = Router.changeWebUrl(pageConfig.optString("url"));
        String param = getActivity().getIntent().getStringExtra("param");
        if (!TextUtils.isEmpty(param)) {
            // Uses "&" when the url already has a query. Example: "a.html?x=1" with param {"id":2}
            // becomes "a.html?x=1&param=%7B%22id%22%3A2%7D".
            url += (url.contains("?") ? "&" : "?") + "param=" + Uri.encode(param);
        }
        baseWebViewActivity.setWebView(url, autoSwipeRefreshLayout, bridgeWebView, this);
        setOpenRefresh(autoSwipeRefreshLayout);
        setWebView(bridgeWebView, (LinearLayout) view.findViewById(R.id.j_loading_linearLayout));
        return view;
    }

    //回到这一页所在的导航页面时，这一页重新成为当前页（AppManager.currentJFragment）
    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment that the hosting BaseTabBarViewController marks as current
        // re-registers, so other pages of the group that resume alongside it do not take over. The
        // host must be a BaseTabBarViewController or the cast fails.
        if (this == ((BaseTabBarViewController) getActivity()).currentJFragment) {
            AppManager.getAppManager().setCurrentJFragment(this);
        }
    }

    //按页面配置设置顶栏
    public void initViewFromJsonData() {
        // Does nothing before onCreateView, which calls this itself once the views are bound.
        if (view == null) {
            return;
        }
        titleText.setText(pageConfig.optString("title"));
        // Cleared first, so repeated calls replace the buttons rather than duplicate them.
        rightButtons.removeAllViews();
        JSONArray buttons = pageConfig.optJSONArray("rightButtons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            final JSONObject button = buttons.optJSONObject(i);
            TextView textView = new TextView(getActivity());
            // The generated id identifies the button to the page through "key". Example: tapping a
            // button {"text":"Filter","action":"onFilter","param":"p"} sends
            // {"param":"p","key":<its id>} to onFilter.
            textView.setId(View.generateViewId());
            textView.setText(button.optString("text"));
            textView.setTextColor(Color.WHITE);
            int padding = DensityUtil.dip2px(getActivity(), 10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPage(button.optString("action"), "param", button.optString("param"), "key", v.getId());
                }
            });
            rightButtons.addView(textView);
        }
        // The listener is detached while rebuilding so that checking the first button does not
        // fire segmentAction; it is reattached afterwards.
        segments.setOnCheckedChangeListener(null);
        segments.removeAllViews();
        JSONArray segmentArray = pageConfig.optJSONArray("segments");
        for (int i = 0; segmentArray != null && i < segmentArray.length(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(View.generateViewId());
            radioButton.setText(segmentArray.optString(i));
            radioButton.setTextColor(Color.WHITE);
            //顶栏是colorAccent的蓝色，按钮用白色才能看出选中的一项
            CompoundButtonCompat.setButtonTintList(radioButton, ColorStateList.valueOf(Color.WHITE));
            segments.addView(radioButton);
            // Checked after addView so the group registers it as its checked button; only index 0
            // starts checked.
            radioButton.setChecked(i == 0);
        }
        segments.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "segmentAction" is read on each change, so a missing key makes callPage do
                // nothing.
                callPage(pageConfig.optString("segmentAction"), "SegmentIndex", getSegmentIndex());
            }
        });
        // Hidden only when title, buttons and segments are all absent.
        boolean empty = TextUtils.isEmpty(titleText.getText()) && rightButtons.getChildCount() == 0 && segments.getChildCount() == 0;
        topBar.setVisibility(empty ? View.GONE : View.VISIBLE);
        topBar.setBackgroundColor(uiStatusBarStyle);
    }

    //调用页面的方法，数据为键值对
    private void callPage(String action, Object... keyValues) {
        // An empty action, including a missing config key, sends nothing.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // Arguments come as key and value pairs: even positions are String keys and odd
            // positions are values. Example: callPage("a", "SegmentIndex", 1) sends
            // {"SegmentIndex":1}.
            for (int i = 0; i < keyValues.length; i += 2) {
                data.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSONException the pairs put so far are still sent.
            e.printStackTrace();
        }
        // No response handler is given, so the page's reply is not used.
        bridgeWebView.callHandler(action, data.toString(), null);
    }

    public int getSegmentIndex() {
        if (segments == null) {
            return 0;
        }
        // With nothing checked the id is -1, findViewById returns null and indexOfChild returns
        // -1, which Math.max turns into 0. The result is also 0 before the view exists.
        return Math.max(0, segments.indexOfChild(segments.findViewById(segments.getCheckedRadioButtonId())));
    }

    public boolean isLeftViewShow() {
        return leftView != null && leftView.getVisibility() == View.VISIBLE;
    }

    public void hideLeftView() {
        if (leftView != null) {
            leftView.setVisibility(View.GONE);
        }
    }

    public void showLeftViewFromData(JSONObject data) {
        JSONArray items = data.optJSONArray("items");
        // A missing "items" array yields an empty list, so an empty side view is still shown.
        List<leftViewEntity> list = new Gson().fromJson(items == null ? "[]" : items.toString(), new TypeToken<List<leftViewEntity>>() {
        }.getType());
        leftView.removeAllViews();
        for (final leftViewEntity item : list) {
            TextView textView = new TextView(getActivity());
            // subText, when present, goes on a second line below text.
            textView.setText(TextUtils.isEmpty(item.getSubText()) ? item.getText() : item.getText() + "\n" + item.getSubText());
            textView.setTextColor(item.getIsSelected() ? 0xFF22ACFD : 0xFF333333);
            int padding = DensityUtil.dip2px(getActivity(), 12);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed before the action is sent, so the page's handler runs with the side
                    // view already gone.
                    hideLeftView();
                    callPage(item.getAction(), "param", item.getParam());
                }
            });
            leftView.addView(textView);
        }
        leftView.setVisibility(View.VISIBLE);
    }

    //页面上要弹出下拉菜单：先收起侧边栏
    public void putViewOn() {
        // Closing the side view keeps it from covering the dropdown the page is about to show.
        hideLeftView();
    }
}
