/*
 * Tab-bar screen with no behaviour of its own: page setup, tab selection and dismissal all pass
 * their index and data straight to the base class.
 */
package cn.norletro.dp.activity.JBarWeb;

import android.os.Bundle;

import cn.norletro.dp.activity.base.BaseTabBarViewController;
import cn.norletro.dp.entityClass.BottomBar;

import org.json.JSONObject;

public class NormalTabBarViewController extends BaseTabBarViewController {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only after super.onCreate returns, so base setup is done before the views are
        // built.
        this.initView();
    }

    @Override
    public BottomBar eventInitPage(int index, JSONObject param) {
        return super.eventInitPage(index,param);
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
