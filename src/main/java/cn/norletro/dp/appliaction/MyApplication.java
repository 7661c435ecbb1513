/*
 * Sets up app-wide services when the process starts: onCreate stores this object as the static
 * instance, starts push and analytics, builds the image loader configuration, registers an
 * activity lifecycle callback and fills in the EasyUI manager's settings. The callback keeps the
 * number of started activities in the shared count field. Each time that number rises from zero,
 * bundled assets are unzipped through fileUtil. Each time it falls back to zero, a background log
 * line is written. callBackId is a plain value that other code reads and writes through its getter
 * and setter.
 */
package cn.norletro.dp.appliaction;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.ImageLoaderUtil;
import cn.jpush.android.api.JPushInterface;

import com.fenlan.easyui.util.EasyUIListener;
import com.fenlan.easyui.util.EasyUIManage;
import com.fenlan.easyui.util.OpenNativeEvent;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class MyApplication extends Application {
    /**
     * Starts null and changes only through setCallBackId or by direct assignment, since the field
     * is public.
     */
    public  String callBackId = null;
    private  static MyApplication instance;
    FileUtil fileUtil = new FileUtil();
    public int count = 0;
    /**
     * Returns the object stored by onCreate or setInstance; if neither has run yet, it constructs
     * one with new, which this method does not run onCreate on, and keeps it.
     */
    public  static MyApplication getInstance() {
        if(instance == null)
        {
            instance = new MyApplication();
        }
        return MyApplication.instance;
    }
    public String getCallBackId() {
        return callBackId;
    }
    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }
    public  static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so getInstance calls made during the steps below return this
        // object.
        MyApplication.instance = this;
        // Push debug logging is switched off before init starts the push service with this
        // application context.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        MobclickAgent.setDebugMode(true);
        //初始化ImageLoader
        ImageLoaderConfiguration.Builder loaderBuilder = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 8)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator());
        ImageLoaderUtil util = new ImageLoaderUtil();
        // searchSd picks the directory that is handed to the LRU disk cache below.
        File storagePath = util.searchSd();
        //磁盘缓存不超过50M；打不开时为null，ImageLoader按diskCacheSize建默认缓存
        DiskCache diskCache = null;
        try {
            // File names are MD5 hashes of the image keys, the same scheme the builder uses for
            // its fallback cache.
            diskCache = new LruDiskCache(storagePath, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Builder settings carried into this config: worker threads run at priority NORM_PRIORITY
        // - 2 = 3, and the memory cache gets an eighth of the heap limit (a 268435456-byte limit
        // gives 33554432 bytes), keeping one size per image. Downloads time out after 60000 ms to
        // connect and 60000 ms to read.
        ImageLoaderConfiguration config = loaderBuilder
                .diskCache(diskCache)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 60 * 1000, 60 * 1000)).build();
        // ImageLoader is a process-wide singleton and must be initialised with a configuration
        // before any code asks it to load an image.
        ImageLoader.getInstance().init(config);

        // Only the started and stopped callbacks do anything, and they fire for every activity in
        // the process.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A zero count means no activity was started, so assets are unzipped on first
                // launch and again on every return from the background. For example, count 0
                // triggers an unzip and becomes 1, while a second activity starting at 1 skips the
                // unzip.
                if(count == 0){
                    fileUtil.UnzipAssets();
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each stop balances an earlier start, so count returns to 0 only when the last
                // started activity stops.
                count--;
                if(count == 0)
                {
                    Log.v("devtag",">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // The manager receives this application first; the lines after it are plain field writes
        // on its shared easyUIConfig object.
        EasyUIManage.getEasyUIManage().setApplication(this);
        EasyUIManage.getEasyUIManage().easyUIConfig.webURL = "";
        EasyUIManage.getEasyUIManage().easyUIConfig.serverURL = "https://www.service-one.example/api/";
        EasyUIManage.getEasyUIManage().easyUIConfig.versionURL = "https://wap.service-two.example/ihc/api/app/get_app_version?app_id=YOUR_APP_ID";
        EasyUIManage.getEasyUIManage().easyUIConfig.isNeedUpdateWeb = true;
        EasyUIManage.getEasyUIManage().easyUIConfig.htmlVersion = "2.54";
        EasyUIManage.getEasyUIManage().easyUIConfig.isDebug = false;
        EasyUIManage.getEasyUIManage().easyUIConfig.kConstantsAppItunesURLString = "";
        EasyUIManage.getEasyUIManage().easyUIConfig.newFeatureNum = 0;
        EasyUIManage.getEasyUIManage().easyUIConfig.FLAG_TRANSLUCENT_STATUS = true;
        EasyUIManage.getEasyUIManage().easyUIConfig.caClientId = "YOUR_CA_CLIENT_ID";
        // Both listener methods are empty, so tab selections and native-open events reported by
        // EasyUI are ignored here.
        EasyUIManage.getEasyUIManage().addEasyUIListener(new EasyUIListener() {
            @Override
            public void onTabSelect( int selectIndex) {
            }

            @Override
            public void openNativeEvent(OpenNativeEvent event) {
            }
        });
    }

}
