/*
 * Decides where a cold start lands and starts a background version check. onCreate first sends the
 * version request and unpacks the bundled H5 assets. It then tries three routes in order: a saved
 * next-start navigation group that has a config in AppManager, then a saved token together with a
 * role id, and finally this screen's own three buttons. The version result only writes flags
 * through TokenUtil, and nothing here waits for it. isNewer does the numeric comparison the check
 * relies on.
 */
package cn.norletro.dp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.norletro.dp.BuildConfig;
import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseActivity;
import cn.norletro.dp.activity.user.LoginActivity;
import cn.norletro.dp.entityClass.UpdateVersion;
import cn.norletro.dp.network.CustomResponseObject;
import cn.norletro.dp.network.HttpError;
import cn.norletro.dp.network.ResponseData;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.RoleSwitch;
import cn.norletro.dp.util.TokenUtil;
import cn.norletro.dp.zxing.activity.CaptureActivity;

/**
 * 启动页：检查新版本；设置了下次启动的导航组时打开该组，已登录时进入角色首页，否则显示扫一扫、登录和选择身份
 */
public class ScanningOrLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent before any branch, so the check also runs when the activity leaves right away for a
        // group or a role home page.
        checkVersion();
        //导航组的配置在H5包里，先解压
        new FileUtil().UnzipAssets();
        TokenUtil tokenUtil = new TokenUtil();
        String group = tokenUtil.getNextStartGroup();
        // A non-empty group name alone is not enough; it also needs a configuration, otherwise
        // startup falls through to the login checks.
        if (!TextUtils.isEmpty(group) && AppManager.getAppManager().getAppGroupConfig(group) != null) {
            AppManager.getAppManager().openGroup(group, "", 0, true);
            return;
        }
        String roleId = tokenUtil.getAccountRoleId();
        // Both the token and the role id must be non-empty; if either is missing the button screen
        // is shown. roleLogin runs before roleSwitch, the same order LoginActivity uses after a
        // login.
        if (!TextUtils.isEmpty(tokenUtil.getToken()) && !TextUtils.isEmpty(roleId)) {
            RoleSwitch.roleLogin(roleId);
            RoleSwitch.roleSwitch(roleId);
            finish();
            return;
        }
        // Reached only when neither shortcut applied.
        setContentView(R.layout.activity_scanning_or_login);
        findViewById(R.id.scanning_btn).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.role_choice_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanning_btn:
                startActivity(new Intent(this, CaptureActivity.class));
                break;
            case R.id.login_btn:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.role_choice_btn:
                startActivity(new Intent(this, RoleChoiceActivity.class));
                break;
        }
    }

    //服务器上的安卓版本比本应用新时，记下更新地址，导航页会提示更新
    private void checkVersion() {
        // The result arrives in the callback. Failures are ignored, and when the server version is
        // not newer the stored flags are left as they are.
        new ResponseData().responseVersion(new CustomResponseObject() {
            @Override
            public void onSuccess(Object object) {
                UpdateVersion updateVersion = (UpdateVersion) object;
                if (isNewer(updateVersion.getApp_android_version(), BuildConfig.VERSION_NAME)) {
                    TokenUtil tokenUtil = new TokenUtil();
                    tokenUtil.setApkUpdate(true);
                    tokenUtil.setApkUpdateUrl(updateVersion.getApp_android_url());
                }
            }

            @Override
            public void onFailure(HttpError error) {
            }
        });
    }

    //按点分的数字比较版本，如"2.10"比"2.9"新
    private static boolean isNewer(String version, String current) {
        // Splits on literal dots; each part must parse as an int, otherwise Integer.parseInt
        // throws.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // Walks the longer of the two lists and counts absent parts as 0. Example: "2.10" against
        // "2.9" ties at 2, then 10 > 9 returns true; "2.0" against "2" ties everywhere and returns
        // false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
