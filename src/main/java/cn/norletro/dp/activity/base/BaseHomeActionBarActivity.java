/*
 * Activity that replaces the support action bar's contents with a custom home layout and keeps the
 * inflated view in the public field view.
 */
package cn.norletro.dp.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import cn.norletro.dp.R;

public class BaseHomeActionBarActivity extends BaseWebViewActivity {
    public View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_action_bar);
        // The empty title is unused, because the override shows only the custom view.
        this.initActionBar("");

    }

    @Override
    public void initActionBar(String titleString) {
        ActionBar actionBar = getSupportActionBar();
        /* 显示自定义的view */
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_home_action_bar, null);
        actionBar.setCustomView(view);
        Toolbar parent = (Toolbar)view.getParent();
        // Zero insets let the custom view span the toolbar's full width.
        parent.setContentInsetsAbsolute(0,0);
    }
}
