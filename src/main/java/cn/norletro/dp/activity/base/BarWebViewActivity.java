/*
 * Gives web pages a custom action bar with a back area, a centred title, right-hand text and two
 * icon buttons. initActionBar inflates the bar, binds the public view fields and routes every
 * clickable part to onClick. Subclasses then adjust those fields and call setWebViewUrl, which
 * loads the page into the web view and refresh layout inherited from BaseWebViewActivity. The base
 * onClick handles only the back area, so overriding classes call super and test the other ids
 * themselves.
 */
package cn.norletro.dp.activity.base;

import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norletro.dp.R;

/**
 * 带自定义标题栏的网页：左边返回区（图标和文字），中间标题，右边文字和两个图标按钮。
 * 点击都交给onClick，左边默认返回。
 */
public class BarWebViewActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * These view fields stay null until initActionBar has run.
     */
    public TextView leftTitle, centerTitle, rightTitle;
    public LinearLayout linearBack, linearRightImgOne, linearRightImgTwo;
    public ImageView backImg, rightImgOne, rightImgTwo;
    public int white = Color.WHITE;

    public void initActionBar(String leftString, String titleString, String rightString) {
        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, which hides the default title and home areas.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bar_action_bar, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        linearBack = (LinearLayout) view.findViewById(R.id.bar_linear_left_back);
        backImg = (ImageView) view.findViewById(R.id.bar_back_img);
        leftTitle = (TextView) view.findViewById(R.id.bar_left_title);
        centerTitle = (TextView) view.findViewById(R.id.bar_center_title);
        rightTitle = (TextView) view.findViewById(R.id.bar_right_title);
        linearRightImgOne = (LinearLayout) view.findViewById(R.id.bar_linear_right_one);
        rightImgOne = (ImageView) view.findViewById(R.id.bar_right_img_one);
        linearRightImgTwo = (LinearLayout) view.findViewById(R.id.bar_linear_right_two);
        rightImgTwo = (ImageView) view.findViewById(R.id.bar_right_img_two);
        leftTitle.setText(leftString);
        centerTitle.setText(titleString);
        rightTitle.setText(rightString);
        linearBack.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        linearRightImgOne.setOnClickListener(this);
        linearRightImgTwo.setOnClickListener(this);
    }

    public void setWebViewUrl(String url) {
        // Passes null as the last argument, where JFragment passes itself.
        setWebView(url, autoSwipeRefreshLayout, bridgeWebView, null);
    }

    @Override
    public void onClick(View v) {
        // The right text and the two icon areas also arrive here but do nothing unless a subclass
        // handles them.
        if (v.getId() == R.id.bar_linear_left_back) {
            finish();
        }
    }
}
