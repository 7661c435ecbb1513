/*
 * Loads Router.homeUrl into the base bridge web view and turns the bar buttons into shortcuts. The
 * left button opens CaptureActivity, the first right button opens MyInfoActivity, and the second
 * opens a popup menu that receives the web view. Back must be pressed twice within 2.5 seconds to
 * leave. Leaving that way and onDestroy both delete the file returned by fileUtil.apkFile, and
 * onDestroy also stops ShareSDK.
 */
package cn.norletro.dp.activity.role;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BarWebViewActivity;
import cn.norletro.dp.activity.user.MyInfoActivity;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.PersonalBusinessMenuPopup;
import cn.norletro.dp.zxing.activity.CaptureActivity;
import cn.sharesdk.framework.ShareSDK;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class SiteRecorderHomeActivity extends BarWebViewActivity {

    public FileUtil fileUtil = new FileUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar("", "华夏病理云诊断平台", "");
        rightTitle.setVisibility(View.GONE);
        linearBack.setVisibility(View.VISIBLE);
        backImg.setImageResource(R.mipmap.ic_scan_case_normal);
        backImg.setColorFilter(white);
        rightImgOne.setImageResource(R.mipmap.ic_my_information_normal);
        rightImgTwo.setImageResource(R.mipmap.ic_news_notice_normal);
        rightImgTwo.setImageResource(R.mipmap.icon_add_small);
        linearRightImgOne.setVisibility(View.VISIBLE);
        linearRightImgTwo.setVisibility(View.VISIBLE);
        setWebViewUrl();
    }

    /**
     * The page is loaded through the base setWebView first, and a new client is installed
     * afterwards. That makes this client the one in effect, and it stops the pull-to-refresh
     * spinner once a page finishes.
     */
    public void setWebViewUrl() {
        setWebView(Router.homeUrl, autoSwipeRefreshLayout, bridgeWebView, null);
        bridgeWebView.setWebViewClient(new BridgeWebViewClient(bridgeWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The super call keeps the bridge client's own page-finished handling before the
                // spinner is stopped.
                super.onPageFinished(view, url);
                autoSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * True during the 2.5 second window after a first back press.
     */
    private boolean is2CallBack = false;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 0 s shows the toast and sets the flag; a press at 1 s exits. A press
        // at 3 s counts as a first press again, because the flag was reset at 2.5 s. Returning
        // true consumes the key so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!is2CallBack) {
                is2CallBack = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                // A Handler made on the main thread posts the reset to the main looper. The reset
                // is never cancelled, so it runs even after exit.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        is2CallBack = false;
                    }
                }, 2500);
            } else {
                // Exits through the base bbsFinish, then removes the file from fileUtil.apkFile.
                bbsFinish();
                fileUtil.deleteFile(fileUtil.apkFile());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // super.onClick is not called here, so any base click handling is skipped for these views;
        // unmatched ids do nothing.
        switch (view.getId()) {
            case R.id.bar_linear_left_back:
                startActivity(new Intent(this, CaptureActivity.class));
                break;
            case R.id.bar_linear_right_one:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.bar_linear_right_two:
                PersonalBusinessMenuPopup personalBusinessMenuPopup = new PersonalBusinessMenuPopup(this);
                personalBusinessMenuPopup.showPopupWindow(findViewById(R.id.bar_linear_right_two), bridgeWebView);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Deleting here as well covers exits that skip the double back press; ShareSDK is stopped
        // with this activity.
        super.onDestroy();
        fileUtil.deleteFile(fileUtil.apkFile());
        ShareSDK.stopSDK(this);
    }


}
