/*
 * Registers each native screen in AppManager's activity stack for its lifetime and supplies small
 * helpers for toasts, closing all screens and the action bar. onCreate adds the activity and
 * onDestroy removes it, so the stack holds only screens that have not been destroyed.
 */
package cn.norletro.dp.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.norletro.dp.util.AppManager;

/**
 * 原生页面的基类：存活时在AppManager的页面栈里。
 * 片段里也会直接new一个（BaseWebViewActivity）来设置网页，所以构造时不能用Context。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().getStackActivity().remove(this);
    }

    public void showToast(String msg) {
        // Null or empty messages are dropped, so callers may pass a server message without
        // checking it.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    //退出：结束所有页面
    public void bbsFinish() {
        AppManager.getAppManager().finishAllActivity();
    }

    public void initActionBar(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }
}
