/*
 * Derives paths under the app's files directory for the unpacked H5 bundle and its two config
 * files, and checks whether WeChat is installed.
 */
package cn.norletro.dp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.norletro.dp.appliaction.MyApplication;

import java.io.File;

public class APPUtil {

    //H5包解压后的目录
    public static File getH5Dir() {
        return new File(MyApplication.getInstance().getFilesDir(), "h5");
    }

    public static String getAppGroupConfigPath() {
        return new File(getH5Dir(), "AppGroupConfig.json").getPath();
    }

    public static String getAppPageConfigPath() {
        return new File(getH5Dir(), "AppPageConfig.json").getPath();
    }

    //是否安装了微信
    public static boolean isWeixinAvailable(Context context) {
        try {
            // The lookup throws when the package is absent, so reaching the next line means it is
            // installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
