/*
 * Tab-bar screen whose middle tab is a raised button that opens a full-screen page instead of
 * switching pages. onCreate loads the layout, disables paging swipes, builds the tabs, then wires
 * up the middle view. eventInitPage diverts index 2 into midBottomBar, which holds that button's
 * text, icon and page name, and shifts later indices down by one for the base class.
 */
package cn.norletro.dp.activity.JBarWeb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BasePopFullscreenActivity;
import cn.norletro.dp.activity.base.BaseTabBarViewController;
import cn.norletro.dp.entityClass.BottomBar;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.ScrollViewPageY;

import com.jpeng.jptabbar.JPTabBar;

import org.json.JSONObject;

public class ThirdBigTabBarViewController extends BaseTabBarViewController {
    /**
     * Filled by eventInitPage for index 2, then read by the middle view and its click handler.
     */
    BottomBar midBottomBar = new BottomBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_big_tabbar_view_controllery);
        mBottomTabbar = (JPTabBar) findViewById(R.id.tabbar);
        mPager = (ScrollViewPageY) findViewById(R.id.view_pager_y);
        // Swiping is off, so pages change only through the tab bar.
        mPager.setCanScroll(false);

        this.initView();
        View midBottomView = mBottomTabbar.getMiddleView();
        if(midBottomView!=null){
            ImageView midBottomImageView = (ImageView)midBottomView.findViewById(R.id.bottomMiddleImageView);
            TextView midBottomTextView = (TextView)midBottomView.findViewById(R.id.bottomMiddleTextView);
            midBottomTextView.setText(this.midBottomBar.text);
            midBottomImageView.setImageResource(FileUtil.getResource(this.midBottomBar.iconName));
            midBottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ThirdBigTabBarViewController.this, BasePopFullscreenActivity.class);
                    Bundle bundle = new Bundle();
                    // The full-screen activity receives the target page under the "pageName" key.
                    bundle.putString("pageName",midBottomBar.pageName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public BottomBar eventInitPage(int index, JSONObject param) {
        if(index==2){
            this.midBottomBar.initJsonData(index, param);
            return null;
        }
        // Index 2 has no base page, so later indices shift down: index 3 reaches the base as 2,
        // while index 1 stays 1.
        return super.eventInitPage(index > 2 ? index - 1 : index,param);
    }

    @Override
    public void onTabSelect(int index) {
        super.onTabSelect(index);
    }

    @Override
    public void onDismiss(int index) {
        super.onDismiss(index);
    }
}
