/*
 * Shows the user's info page under a bar with a back arrow and a "log out" text on the right.
 */
package cn.norletro.dp.activity.user;

import android.os.Bundle;
import android.view.View;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BarWebViewActivity;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.util.AppManager;

/**
 * 我的信息（网页），右上角退出登录
 */
public class MyInfoActivity extends BarWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar("", "我的信息", "退出登录");
        linearBack.setVisibility(View.VISIBLE);
        backImg.setImageResource(R.mipmap.ic_nav_return_normal);
        setWebViewUrl(Router.myInfoUrl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick already finishes on the back area; the right-hand text hands this activity
        // to AppManager.dpLogout.
        if (v.getId() == R.id.bar_right_title) {
            AppManager.getAppManager().dpLogout(this);
        }
    }
}
