/*
 * Picks an image cache directory, preferring external cache when storage is mounted, and creates
 * it.
 */
package cn.norletro.dp.util;

import android.os.Environment;

import cn.norletro.dp.appliaction.MyApplication;

import java.io.File;

public class ImageLoaderUtil {
    //图片缓存目录：有SD卡时用SD卡
    public File searchSd() {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = MyApplication.getInstance().getExternalCacheDir();
        }
        // The external cache dir can still be null, so the internal cache is the fallback.
        if (cacheDir == null) {
            cacheDir = MyApplication.getInstance().getCacheDir();
        }
        File dir = new File(cacheDir, "imageloader");
        dir.mkdirs();
        return dir;
    }
}
