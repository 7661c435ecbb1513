/*
 * Opens a titled web page from intent extras. The bar must be set up first, because linearBack and
 * backImg are only bound by initActionBar. The page then loads, and the "refresh" extra, false
 * when absent, enables or disables pull-to-refresh.
 */
package cn.norletro.dp.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BarWebViewActivity;

/**
 * 带标题的网页：extras为url、title和refresh（是否可以下拉刷新）
 */
public class ChooseRoleActivity extends BarWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        initActionBar("", String.valueOf(intent.getCharSequenceExtra("title")), "");
        linearBack.setVisibility(View.VISIBLE);
        backImg.setImageResource(R.mipmap.ic_nav_return_normal);
        setWebViewUrl(intent.getStringExtra("url"));
        autoSwipeRefreshLayout.setEnabled(intent.getBooleanExtra("refresh", false));
    }
}
