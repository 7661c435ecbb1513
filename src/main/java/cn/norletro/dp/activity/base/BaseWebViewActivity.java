/*
 * Hosts a bridged web view and exposes native features to its page through named JavaScript
 * handlers. A web view is prepared by setWebView, which applies settings, loads the URL, registers
 * every handler through webViewClient and wires pull-to-refresh. Most handlers parse the JSON
 * string sent by the page, act on the activity or fragment that AppManager reports as current, and
 * answer through the bridge callback. Requests that open another screen (album picker, scanner,
 * payment, image browser) store their callback in a field of the current fragment's activity, so
 * the reply can be sent later from onActivityResult or elsewhere. Image uploads run on worker
 * threads and report back through mHandler, which replies once every started upload has a result.
 */
package cn.norletro.dp.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norletro.dp.BuildConfig;
import cn.norletro.dp.R;
import cn.norletro.dp.activity.other.AlbumChoseActivity;
import cn.norletro.dp.activity.other.PinchActivity;
import cn.norletro.dp.appliaction.MyApplication;
import cn.norletro.dp.entityClass.CustomToast;
import cn.norletro.dp.entityClass.ImageBrowser;
import cn.norletro.dp.entityClass.ImgUpdate;
import cn.norletro.dp.entityClass.PayParameter;
import cn.norletro.dp.entityClass.Share;
import cn.norletro.dp.fragment.JFragment;
import cn.norletro.dp.network.ResponseData;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.pay.WxPay;
import cn.norletro.dp.pay.ZfbPayUtil;
import cn.norletro.dp.util.APPUtil;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.FileUpload;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.ImageTailorUtil;
import cn.norletro.dp.util.JMenuPopup;
import cn.norletro.dp.util.ShowShare;
import cn.norletro.dp.util.StringFormat;
import cn.norletro.dp.util.TokenUtil;
import cn.norletro.dp.view.AutoSwipeRefreshLayout;
import cn.norletro.dp.zxing.activity.CaptureActivity;
import cn.jpush.android.api.JPushInterface;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity for web pages; subclasses or fragments may call setWebView on their own web view
 * instead of the one inflated here, and the handlers then act on that view.
 */
public class BaseWebViewActivity extends BaseActivity {

    private ResponseData loginHandler = new ResponseData();
    public AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    public BridgeWebView bridgeWebView;
    public LinearLayout progressBar;
    private static int index = 0;
    public String callBackId = null;
    public CallBackFunction callBackFunction;
    public CallBackFunction payFunction;
    public CallBackFunction deletePictureFunction;
    public CallBackFunction callBackAlbumChose;
    public CallBackFunction ScanningExpressFunction;
    public boolean isLoaded = false;
    public boolean isBackToWeb = false;

    /**
     * Set only by the four-argument setWebView; when non-null, the three URL-opening handlers
     * ignore requests unless this fragment is the tab controller's current fragment.
     */
    JFragment parentJFragment = null;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * an album result from a scan result.
     */
    public static final int BBSALBUMCHOSE = 0x01;
    public static final int SCANNINGEXPRESS = 0x02;

    //相册选择后保存的图片路径，只有这些文件可以上传
    private static final Set<String> chosenImagePaths = Collections.synchronizedSet(new HashSet<String>());

    public BaseWebViewActivity() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because findViewById returns null for views not
        // yet inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        initView();
    }

    public void setWebView(String url, AutoSwipeRefreshLayout autoSwipeRefreshLayout, final BridgeWebView bridgeWebView, JFragment jFragment){
        // Stored before delegating, so the handlers registered by the three-argument overload
        // already see the fragment when the page first calls them.
        parentJFragment = jFragment;
        setWebView(url, autoSwipeRefreshLayout, bridgeWebView);
    }

    public void setWebView(String url, AutoSwipeRefreshLayout autoSwipeRefreshLayout, final BridgeWebView bridgeWebView){
        bridgeWebView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = bridgeWebView.getSettings();
        // JavaScript must be on, or the bridge script and the page's handler calls cannot run.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored under the app cache
        // directory in webViewCache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = MyApplication.getInstance().getCacheDir().getAbsolutePath() + "/webViewCache";
        settings.setAppCachePath(appCacheDir);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(true);
        // The debugging switch is static and applies to every web view in the process; tying it to
        // BuildConfig.DEBUG enables inspection only in debug builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //webview设置是否接入chrome调试
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        //不允许来自 file scheme 的页面访问其他来源的内容，包括其他的 file scheme下的内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bridgeWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        bridgeWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //应用可以有自己的默认处理器
        // 如果一条消息没有callbackId,但是没有注册handler会走到这里
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        bridgeWebView.requestFocus();

        // The page starts loading here; handlers and the web view client are attached right after,
        // in the same call on the same thread.
        bridgeWebView.loadUrl(url);
        webViewClient(bridgeWebView);
        setRefreshBridge(autoSwipeRefreshLayout, bridgeWebView);
        // This replaces the web view client with a BridgeWebViewClient subclass, so it must stay
        // after any other setWebViewClient call or it would be overwritten.
        loadCompleteStopRefresh(autoSwipeRefreshLayout, bridgeWebView);
    }

    /**
     * Registers every handler name the page can call on this web view. Each name is a plain string
     * matched by the page's calls, so renaming one here breaks the matching page call.
     */
    public void webViewClient(BridgeWebView bridgeWebView){
        //注户Loading回调
        registerAppBridgeLoading(bridgeWebView);
        //注户Confirm弹框回调
        registerAppBridgeConfirmShow(bridgeWebView);
        //注户UrlOpen回调
        registerAppBridgeUrlOpen(bridgeWebView);
        //注户Close回调
        registerAppBridgeClose(bridgeWebView);
        //注册关闭所有页面回调
        registerAppBridgeCloseAll(bridgeWebView);
        //注册分享到社交回调
        registerShareToSocial(bridgeWebView);
        //注户Hud等待页面回调
        registerAppBridgeHudShow(bridgeWebView);
        //注户Hud消失等待页面回调
        registerAppBridgeHudHide(bridgeWebView);
        //注户弹框提示回调
        registerAppBridgeToastShow(bridgeWebView);
        //注户弹框消失回调
        registerAppBridgeToastHide(bridgeWebView);
        //注户图片下载回调
        registerAppBridgeImageDownload(bridgeWebView);
        //注册图片浏览器调用
        registerAppBridgeImageBrowser(bridgeWebView);
        //注册图片上传
        registerAppBridgeUpLoadJPG(bridgeWebView);
        //注册调取图库
        registerAppBridgeLibraryPhotosGet(bridgeWebView);
        //注册app pay调起第三方支付
        registerAppBridgePay(bridgeWebView);
        //注册扫一扫回调
        registerAppBridgeScanLogis(bridgeWebView);
        //注册常用页面打开回调
        registerAppBridgeCommonUrlOpen(bridgeWebView);
        //注册组打开回调
        registerAppBridgeGroupUrlOpen(bridgeWebView);
        //注册设置数据
        registerAppBridgeSetData(bridgeWebView);
        registerAppBridgeGetData(bridgeWebView);
        //下拉菜单
        registerAppBridgeDropdownMenu(bridgeWebView);
        //截屏
        registerAppBridgeShowScreenShot(bridgeWebView);
        //顶部标题按钮修改
        registerAppBridgeSetTopBars(bridgeWebView);
        //侧边栏显示隐藏
        registerAppBridgeShowLeftView(bridgeWebView);
        registerAppBridgeHideLeftView(bridgeWebView);
        //选中的是第几个 SegmentIndex
        registerAppBridgeCurrentSegmentIndex(bridgeWebView);
        registerAppBridgeGoToAppItunes(bridgeWebView);
        //应用版本相关信息
        registerAppBridgeVersion(bridgeWebView);
        //应用初次打开
        registerAppBridgeFirstRun(bridgeWebView);
        //打开全屏透明Pop页面
        registerAppBridgePopUrlOpen(bridgeWebView);
        //设置app下次是启动哪一组导航
        registerAppBridgeSetNextStartGroup(bridgeWebView);
        //按钮上显示一个红点（气泡）用于提示用户
        registerAppBridgeSetPageBadgeValue(bridgeWebView);
        //APP推送别名设置
        registerAppBridgeSetNoticePushId(bridgeWebView);
        //app的logo上显示一个红点（气泡）用于提示用户的文本
        registerAppBridgeSetLogoBadgeValue(bridgeWebView);
    }

    /**
     * The view ids must exist in activity_base_webview, which onCreate inflates first.
     */
    private void initView(){
        autoSwipeRefreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.baseWebView_detail_swipeRefreshLayout);
        bridgeWebView = (BridgeWebView) findViewById(R.id.baseWebView_detail_bridgeWebView);
        progressBar = (LinearLayout) findViewById(R.id.baseWebView_detail_linearLayout);
    }

    public void registerAppBridgePopUrlOpen(BridgeWebView bridgeWebView){
        // Expects JSON with a url field and opens it in a full-screen pop activity whose
        // background colour is #00FFFFFF, alpha 00, so fully transparent.
        bridgeWebView.registerHandler("appBridgePopUrlOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    Activity activity = AppManager.getAppManager().currentActivity();
                    Intent intent = new Intent(activity, BasePopFullscreenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("Color", "#00FFFFFF");
                    intent.putExtras(bundle);
                    // The activity is started from the application context, which is not an
                    // activity, so FLAG_ACTIVITY_NEW_TASK is required; SINGLE_TOP reuses an
                    // instance already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    MyApplication.getInstance().startActivity(intent);
                    // Replies with an empty string only after the start call; a page sending JSON
                    // without url gets no reply.
                    function.onCallBack("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerAppBridgeFirstRun(BridgeWebView bridgeWebView){
        bridgeWebView.registerHandler("appBridgeFirstRun", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The flag is read and sent before it is cleared, so the first call reports what
                // TokenUtil held and later calls see the value after setFirstOpenApk(false).
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isFirstRun", new TokenUtil().getFirstOpenApk());
                    function.onCallBack(jsonObject.toString());
                    new TokenUtil().setFirstOpenApk(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    public void registerAppBridgeGoToAppItunes(BridgeWebView bridgeWebView){
        bridgeWebView.registerHandler("appBridgeGoToAppItunes", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies null straight away without doing anything else.
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeVersion(BridgeWebView bridgeWebView){
        bridgeWebView.registerHandler("appBridgeVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Builds an object with system, majorVersion from the package versionName,
                // htmlVersion from TokenUtil, the OS release, Build.VERSION.SDK as a string, and
                // the device model.
                try {
                    Activity activity = AppManager.getAppManager().currentActivity();
                    JSONObject jsonObject = new JSONObject();
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    jsonObject.put("system", "android");
                    jsonObject.put("majorVersion", packageInfo.versionName);
                    jsonObject.put("htmlVersion", new TokenUtil().getZipVersion());
                    jsonObject.put("androidVersion", Build.VERSION.RELEASE);
                    jsonObject.put("systemSDKVersion", Build.VERSION.SDK);
                    jsonObject.put("phoneModel", Build.MODEL);
                    function.onCallBack(jsonObject.toString());
                    // Returning here keeps the success path from also reaching the null reply
                    // below, so the page gets exactly one answer.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeDropdownMenu(BridgeWebView bridgeWebView){
        bridgeWebView.registerHandler("appBridgeDropdownMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Each key is a view id written as a decimal string and each value is a JSON
                    // array describing the menu items; for example {"2131230900":[...]} anchors
                    // one popup on the view with that id in the current tab controller.
                    JSONObject jsonObject = new JSONObject(data);//父层
                    BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                    if(baseTabBarViewController == null){
                        return;
                    }
                    JFragment jFragment = baseTabBarViewController.currentJFragment;
                    for(Iterator iterator = jsonObject.keys();iterator.hasNext();){
                        String id = (String) iterator.next();
                        JSONArray jsonArray = jsonObject.getJSONArray(id);
                        JMenuPopup jMenuPopup = new JMenuPopup(baseTabBarViewController);
                        // Integer.parseInt turns the key back into the resource id; the popup is
                        // shown against that view and the current fragment's web view.
                        View dropDownMenu = baseTabBarViewController.findViewById(Integer.parseInt(id));
                        jMenuPopup.initViewFromJsonConfig(jsonArray);
                        jMenuPopup.showPopupWindow(dropDownMenu, jFragment.bridgeWebView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the loop and also after a JSONException, so the page is answered even
                // when the JSON is malformed.
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeShowScreenShot(BridgeWebView bridgeWebView){
        bridgeWebView.registerHandler("appBridgeShowScreenShot", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeShowLeftView(BridgeWebView bridgeWebView){
        bridgeWebView.registerHandler("appBridgeShowLeftView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Acts as a toggle: if the current fragment's side view is already showing it
                    // is hidden, otherwise it is built from the sent JSON.
                    JFragment jFragment = AppManager.getAppManager().currentJFragment();
                    if(jFragment.isLeftViewShow()){
                        jFragment.hideLeftView();
                    }else {
                        jFragment.showLeftViewFromData(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeHideLeftView(BridgeWebView bridgeWebView){
        bridgeWebView.registerHandler("appBridgeHideLeftView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                AppManager.getAppManager().currentJFragment().hideLeftView();
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeSetTopBars(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeSetTopBars", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Each top-level key names a page and its value is that page's bar
                    // configuration; page_current targets the fragment AppManager reports as
                    // current.
                    JSONObject jsonObject = new JSONObject(data);
                    for(Iterator iterator = jsonObject.keys();iterator.hasNext();){
                        String key = (String) iterator.next();
                        JSONObject pageJSONObject = jsonObject.getJSONObject(key);
                        if(key.equals("page_current")){
                            JFragment jFragment = AppManager.getAppManager().currentJFragment();
                            if(jFragment != null){
                                jFragment.initPageJsonData(pageJSONObject);
                                jFragment.initViewFromJsonData();
                            }
                        }else {
                            // A named page that has a live fragment is updated at once; otherwise
                            // the configuration is handed to AppManager.setAppPageConfig under
                            // that key.
                            JFragment jFragment = AppManager.getAppManager().getJFragment(key);
                            if(jFragment != null){
                                jFragment.initPageJsonData(pageJSONObject);
                                jFragment.initViewFromJsonData();
                            }else {
                                AppManager.getAppManager().setAppPageConfig(key, pageJSONObject);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the loop or after a JSONException, so the page always gets a null
                // reply here.
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeCurrentSegmentIndex(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeCurrentSegmentIndex", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies {"SegmentIndex": n} with the current fragment's value; if put fails the
                // empty object is still sent.
                JSONObject jsonObject = new JSONObject();
                JFragment jFragment = AppManager.getAppManager().currentJFragment();
                try {
                    jsonObject.put("SegmentIndex", jFragment.getSegmentIndex());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
            }
        });
    }

    public void registerAppBridgeLoading(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The data field decides visibility: 1 shows the loading overlay and any other
                    // integer hides it; for example {"data":0} hides it.
                    int loadingData = jsonObject.getInt("data");
                    if(loadingData == 1) {
                        progressBar.setVisibility(View.VISIBLE);
                    }else {
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Echoes the original request back, even when parsing failed and visibility was
                // left unchanged.
                function.onCallBack(data);
            }
        });
    }

    /**
     * Calls a JavaScript handler on this activity's own bridgeWebView, not the one passed to
     * setWebView, and ignores whatever the page replies.
     */
    public void callHandler(String function, String param) {
        bridgeWebView.callHandler(function, param, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
            }

        });
    }

    public void registerAppBridgeConfirmShow(final BridgeWebView bridgeWebview){
        // Registered as appBridgeConfirmPop; the reply is not sent here but later by
        // showDiagnosisDialog when a button is tapped.
        bridgeWebview.registerHandler("appBridgeConfirmPop", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String message = jsonObject.getString("message");
                    showDiagnosisDialog(message, function);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The callback is answered once per button tap, with booleanToJsonObject("data", true) for OK
     * and ("data", false) for cancel, and the dialog is then dismissed.
     */
    public void showDiagnosisDialog(String message, final CallBackFunction function){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() runs before the window content is replaced, so the custom layout set on the
        // window is the one displayed and its views can be found with window.findViewById.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_diagnosis_dialog);
        TextView diagnosis_dialog_title = (TextView) window.findViewById(R.id.diagnosis_dialog_title);
        TextView diagnosis_dialog_ok = (TextView) window.findViewById(R.id.diagnosis_dialog_ok);
        TextView diagnosis_dialog_cancel = (TextView) window.findViewById(R.id.diagnosis_dialog_cancel);
        diagnosis_dialog_title.setText(message);
        diagnosis_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.onCallBack(StringFormat.booleanToJsonObject("data", true));
                alertDialog.dismiss();
            }
        });
        diagnosis_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.onCallBack(StringFormat.booleanToJsonObject("data", false));
                alertDialog.dismiss();
            }
        });
    }

    public void registerAppBridgeUrlOpen(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeUrlOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The current activity is cast to BaseTabBarViewController; its current fragment
                // is compared with parentJFragment to drop requests from a web view that is not in
                // front.
                BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                JFragment jFragment = baseTabBarViewController.currentJFragment;
                // Web views created without a fragment leave parentJFragment null and skip this
                // check, so their requests are always handled.
                if(parentJFragment != null && parentJFragment != jFragment){
                    function.onCallBack(null);
                    return;
                }
                if(data != null) {
                    Log.i("appBridgeUrlOpen", data);
                    // The raw request string is passed unchanged to AppManager.openUrl; a null
                    // string is only answered, not opened.
                    AppManager.getAppManager().openUrl(data);
                }
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeCommonUrlOpen(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeCommonUrlOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Same front-fragment check as appBridgeUrlOpen, then the raw data goes to
                // AppManager.openCommonUrl.
                BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                JFragment jFragment = baseTabBarViewController.currentJFragment;
                if(parentJFragment != null && parentJFragment != jFragment){
                    function.onCallBack(null);
                    return;
                }
                if(data != null) {
                    Log.i("appBridgeCommonUrlOpen", data);
                    AppManager.getAppManager().openCommonUrl(data);
                }
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeGroupUrlOpen(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeGroupUrlOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                JFragment jFragment = baseTabBarViewController.currentJFragment;
                if(parentJFragment != null && parentJFragment != jFragment){
                    function.onCallBack(null);
                    return;
                }
                if(data != null){
                    Log.i("appBridgeGroupUrlOpen", data);
                    try {
                        // groupName, param and groupIndex are required, so a missing one throws
                        // JSONException and nothing opens; closePreviousGroup is optional and
                        // defaults to false.
                        JSONObject jsonObject = new JSONObject(data);
                        String groupName = jsonObject.getString("groupName"); //组名称
                        String param = jsonObject.getString("param");     //参数
                        int groupIndex = jsonObject.getInt("groupIndex");
                        boolean isCloseOtherPage = false;
                        if(!jsonObject.isNull("closePreviousGroup")) {
                            isCloseOtherPage = jsonObject.getBoolean("closePreviousGroup"); //是否关闭组启动页面
                        }
                        AppManager.getAppManager().openGroup(groupName, param, groupIndex, isCloseOtherPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Answered with null whether the group opened, parsing failed, or data was null.
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeSetData(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeSetData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Both key and value are read as strings; for example {"key":"k","value":"v"}
                    // stores v under k in the webData preferences file.
                    JSONObject jsonObject = new JSONObject(data);
                    String key = jsonObject.getString("key");
                    String value = jsonObject.getString("value");
                    SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("webData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(key, value);
                    // commit writes synchronously, so a following appBridgeGetData for the same
                    // key sees the new value.
                    editor.commit();
                } catch (JSONException e) {
                    function.onCallBack(null);
                    e.printStackTrace();
                    return;
                }
                function.onCallBack(null);
            }
        });
    }

    public void registerAppBridgeGetData(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeGetData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The stored string is wrapped by Gson as a JSON string literal: a stored abc
                    // is sent as "abc" with quotes, and a missing key gives "" because the default
                    // is the empty string.
                    JSONObject jsonObject = new JSONObject(data);
                    String key = jsonObject.getString("key");
                    SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("webData", Context.MODE_PRIVATE);
                    String webData = sharedPreferences.getString(key, "");
                    function.onCallBack(new Gson().toJson(webData));
                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack(null);
                }
            }
        });
    }

    public void registerAppBridgeClose(final BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeClose", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Delegates all work to appBridgeClose; the callback is not used here.
                appBridgeClose(data);
            }
        });
    }

    public void registerAppBridgeCloseAll(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeCloseAll", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Three optional fields: reloadAll (default false), toPageName (default empty)
                    // and toGroupName (default empty); isNull also treats an absent key as null,
                    // so missing fields keep their defaults.
                    JSONObject jsonObject = new JSONObject(data);
                    Boolean reloadAll = false;  //是否刷新其他相关页面
                    if(!jsonObject.isNull("reloadAll")) {
                        reloadAll = jsonObject.getBoolean("reloadAll");
                    }
                    String toPageName = "";     //切换到某个tab
                    if(!jsonObject.isNull("toPageName")) {
                        toPageName = jsonObject.getString("toPageName");
                    }
                    String toGroupName = "";    //启动某一组；为空时关闭其余页面并停留在根页面
                    if(!jsonObject.isNull("toGroupName")) {
                        toGroupName = jsonObject.getString("toGroupName");
                    }
                    // With no target group, every activity above the root is closed and the root
                    // tab controller is kept.
                    if(toGroupName.isEmpty()) {
                        Stack<Activity> stack = AppManager.getAppManager().getStackActivity();
                        // The start index is taken once from the stack size, so a stack of 4 runs
                        // for i = 3, 2, 1 and closes three activities, leaving one; each pass
                        // takes the top activity before popping it from AppManager's stack.
                        for (int i = stack.size() - 1; i > 0 ; i--) {
                            BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                            AppManager.getAppManager().popActivity();
                            baseTabBarViewController.finish();
                        }
                        BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                        FragmentManager fragmentManager = baseTabBarViewController.getSupportFragmentManager();
                        if (reloadAll){
                            List<Fragment> fragmentList = fragmentManager.getFragments();
                            for (Fragment fragment:fragmentList) {
                                // getClass() == JFragment.class matches only fragments of exactly
                                // that class, so subclasses of JFragment are not reloaded.
                                if(fragment != null && fragment.getClass() == JFragment.class){
                                    ((JFragment) fragment).bridgeWebView.reload();
                                }
                            }
                        }
                        if(!toPageName.isEmpty()){
                            baseTabBarViewController.setTabSelect(toPageName);
                        }
                    }else {
                        // With a target group, closing and tab selection are left to
                        // AppManager.openGroup, passed toPageName and true.
                        AppManager.getAppManager().openGroup(toGroupName, "", toPageName,  true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes one or more pages, optionally up to the root, then may reload the page now on top and
     * call a named JavaScript function on it with a return value.
     */
    public void appBridgeClose(String data){
        try {
            // A null request is parsed as an empty object, so every option keeps its default and
            // exactly one page closes when more than one is open.
            JSONObject jsonObject = new JSONObject(data == null ? "{}" : data);
            String fnname = ""; //返回值通过此方法，返回给js
            if(!jsonObject.isNull("fnname")) {
                fnname = jsonObject.getString("fnname");
            }
            String param = "";  //返回数据
            if(!jsonObject.isNull("param")) {
                param = jsonObject.getString("param");
            }
            Boolean toRoot = false; //是否回到跟页面
            if(!jsonObject.isNull("toRoot")) {
                toRoot = jsonObject.getBoolean("toRoot");
            }
            // pageCloseNum defaults to 1: 1 closes the current page and returns to the previous
            // one, 2 also closes the previous page.
            int closePageNum = 1;       //关闭页面的深度。如果是1，当前页面关闭后返回上页,如果是2，当前页面和上一个页面关闭后回到上的上一个页面
            if(!jsonObject.isNull("pageCloseNum")) {
                closePageNum = jsonObject.getInt("pageCloseNum");
            }
            Boolean isRefresh = false; //返回到的页面是否刷新
            if(!jsonObject.isNull("isRefresh")) {
                isRefresh = jsonObject.getBoolean("isRefresh");
            }

            Stack<Activity> stack = AppManager.getAppManager().getStackActivity();
            // toRoot takes priority over pageCloseNum; a stack of 3 closes two activities and
            // leaves only the root.
            if(toRoot) {
                int count = stack.size();
                for (int i = count - 1; i > 0 ; i--) {
                    BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                    AppManager.getAppManager().popActivity();
                    baseTabBarViewController.finish();
                }
            }else {
                // Pages close only when more would remain than are removed: a stack of 3 with
                // pageCloseNum 2 closes two, but a stack of 2 with pageCloseNum 2 closes none.
                if(stack.size() > closePageNum) {
                    // The current activity is remembered and popped first so the loop below sees
                    // the pages beneath it; it is finished last, after the deeper pages.
                    BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                    AppManager.getAppManager().popActivity();
                    // Runs closePageNum - 1 times; with pageCloseNum 2 it runs once and pops and
                    // finishes the page just under the current one.
                    for (int i = closePageNum - 1; i > 0; i--) {
                        BaseTabBarViewController previousController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                        AppManager.getAppManager().popActivity();
                        previousController.finish();
                    }
                    baseTabBarViewController.finish();
                }
            }
            // Read again after closing, so this is the activity left on top, and fnname and param
            // are delivered to its fragment rather than to the page that asked to close.
            BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController) AppManager.getAppManager().currentActivity();
            JFragment jFragment = baseTabBarViewController.currentJFragment;
            if(jFragment != null) {
                if (isRefresh) {
                    jFragment.bridgeWebView.reload();
                }
                // An empty fnname means nothing is called back; param is passed unchanged as the
                // handler's data.
                if (!fnname.isEmpty() && jFragment.bridgeWebView != null) {
                    jFragment.bridgeWebView.callHandler(fnname, param, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void registerShareToSocial(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeShareSDK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Registered as appBridgeShareSDK; Gson returns null for null or empty input, and
                // in that case no share sheet is shown.
                Share share = new Gson().fromJson(data, Share.class);
                if(share != null) {
                    ShowShare.setShareTitle(share.getShareTitle(), share.getShareDesc(), share.getShareLink(), share.getShareImgUrl());
                    ShowShare.showShare();
                }
            }
        });
    }

    public void registerAppBridgeHudShow(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeHudShow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers immediately by echoing the request; no native view is shown in this
                // code.
                function.onCallBack(data);
            }
        });
    }

    public void registerAppBridgeHudHide(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeHudHide", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers with the fixed string appBridgeHudHide rather than the request data.
                function.onCallBack("appBridgeHudHide");
            }
        });
    }

    public void registerAppBridgePay(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgePay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                    // The callback is stored on the activity that owns the current fragment, which
                    // may be a different instance from this one; no reply is sent from this
                    // handler.
                    AppManager.getAppManager().currentJFragment().baseWebViewActivity.payFunction = function;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The data field holds a JSON string that Gson then parses into a
                    // PayParameter, so the page sends JSON nested inside a string.
                    String PayParameterStr = jsonObject.getString("data");
                    PayParameter payParameter = new Gson().fromJson(PayParameterStr, PayParameter.class);
                    BaseWebViewActivity.this.pay(payParameter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Chooses the payment path from getPayType: exactly WX uses WxPay with the current activity,
     * and any other value goes to ZfbPayUtil.
     */
    public void pay(PayParameter payParameter){
        Activity activity = AppManager.getAppManager().currentActivity();
        if(payParameter.getPayType().equals("WX")) {
            // If APPUtil.isWeixinAvailable reports false, a toast is shown and the method returns
            // before any payment object is made.
            if (!APPUtil.isWeixinAvailable(activity.getBaseContext())) {
                showToast("请先安装微信!");
                return;
            }
            WxPay wxPay = new WxPay(activity);
            wxPay.setPayParameter(payParameter);
        }else {
            ZfbPayUtil zfbPayUtil = new ZfbPayUtil();
            zfbPayUtil.pay(payParameter);
        }
    }

    public void registerAppBridgeToastShow(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeToastShow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The request is parsed into CustomToast and its message shown; the original
                // request is echoed back.
                CustomToast customToast = new Gson().fromJson(data, CustomToast.class);
                showToast(customToast.getMessage());
                function.onCallBack(data);
            }

        });
    }

    public void registerAppBridgeToastHide(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeToastHide", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only echoes the request; toasts here use LENGTH_SHORT and are not dismissed by
                // this handler.
                function.onCallBack(data);
            }
        });
    }

    public void registerAppBridgeImageDownload(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeImageDownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // imageDown only starts an asynchronous load, so the echo below reaches the page
                // before the image is saved.
                imageDown(data);
                function.onCallBack(data);
            }
        });
    }

    public void registerAppBridgeImageBrowser(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeImageBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens the browser first, then stores the callback on the current fragment's
                // activity for a later reply; nothing is answered here.
                imageBrowser(data);
                AppManager.getAppManager().currentJFragment().baseWebViewActivity.deletePictureFunction = function;
            }
        });
    }

    public void registerAppBridgeLibraryPhotosGet(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeLibraryPhotosGet", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // multi and max are both required and passed to AlbumChoseActivity as extras;
                    // a missing one throws JSONException and the picker never opens.
                    Boolean multi = jsonObject.getBoolean("multi");
                    int max = jsonObject.getInt("max");
                    AppManager.getAppManager().currentJFragment().baseWebViewActivity.callBackAlbumChose = function;
                    Activity activity = AppManager.getAppManager().currentActivity();
                    Intent intent = new Intent(activity, AlbumChoseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("multi", multi);
                    bundle.putInt("max", max);
                    intent.putExtras(bundle);
                    // The picker is started from the current activity with BBSALBUMCHOSE, so the
                    // result reaches that activity's onActivityResult, which reads
                    // callBackAlbumChose from its own instance.
                    activity.startActivityForResult(intent, BBSALBUMCHOSE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerAppBridgeSetNextStartGroup(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeSetNextStartGroup", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String group_name = jsonObject.getString("group_name");
                    new TokenUtil().setNextStartGroup(group_name);
                    // Answers with an empty string both after saving and after a parse failure.
                    function.onCallBack("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack("");
                }
            }
        });
    }

    public void registerAppBridgeSetPageBadgeValue(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeSetPageBadgeValue", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects a JSON array of objects with page_name, value and type, for example
                    // [{"page_name":"home","value":"3","type":1}]; each entry is passed to
                    // setBadge on the current tab controller.
                    JSONArray jsonArray = new JSONArray(data);
                    for(int i =0; i< jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        BaseTabBarViewController baseTabBarViewController = (BaseTabBarViewController)AppManager.getAppManager().currentActivity();
                        baseTabBarViewController.setBadge(jsonObject.getString("page_name"), jsonObject.getString("value"), jsonObject.getInt("type"));
                    }
                    // If one entry fails, the entries before it have already been applied and the
                    // page still gets an empty reply.
                    function.onCallBack("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack("");
                }
            }
        });
    }

    public void registerAppBridgeSetNoticePushId(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeSetNoticePushId", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String push_id = jsonObject.getString("push_id");
                    // Sets push_id as the push alias and passes null tags, using the base context
                    // of the current activity.
                    JPushInterface.setAliasAndTags(AppManager.getAppManager().currentActivity().getBaseContext(), push_id, null, null);
                    function.onCallBack("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack("");
                }
            }
        });
    }

    public void registerAppBridgeSetLogoBadgeValue(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeSetLogoBadgeValue", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // type 1 sets the icon badge to num; type 2 adds num to the stored value; any
                    // other type changes nothing but still replies.
                    int type = jsonObject.getInt("type");
                    int num = jsonObject.getInt("num");
                    Context context = AppManager.getAppManager().currentActivity().getBaseContext();
                    if(type == 1){
                        ShortcutBadger.applyCount(context, num);
                        new TokenUtil().setLogoBadgeValue(num);
                    }else if(type == 2){
                        // For example, a stored 3 with num 2 gives 5, which is shown and stored; a
                        // negative num lowers the count.
                        int count = new TokenUtil().getLogoBadgeValue() + num;
                        ShortcutBadger.applyCount(context, count);
                        new TokenUtil().setLogoBadgeValue(count);
                    }
                    function.onCallBack("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack("");
                }
            }
        });
    }

    public void imageBrowser(String data) {
        // Gson builds an ImageBrowser from the request, which is passed to PinchActivity as an
        // extra with data set to dp.
        ImageBrowser imageBrowser = new Gson().fromJson(data, ImageBrowser.class);
        Intent intent = new Intent(MyApplication.getInstance(), PinchActivity.class);
        intent.putExtra("data", "dp");
        intent.putExtra("imageBrowser", imageBrowser);
        // NEW_TASK is needed because the start goes through the application context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MyApplication.getInstance().startActivity(intent);
    }

    public void imageDown(String data) {
        try {
            // Expects JSON with a url field; an empty url shows an error toast and starts no load.
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.getString("url");
            if(url == null || url.isEmpty())
                showToast("图片下载路径错误");
            else
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On success the bitmap is saved through FileUtil and the saved file's
                        // absolute path is shown in the toast.
                        showToast("图片已保存到" + new FileUtil().saveThePicture(loadedImage).getAbsolutePath());
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        showToast("图片下载失败");
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A pull gesture reloads whatever URL the web view is showing now, which may differ from the
     * URL first passed to setWebView.
     */
    public void setRefreshBridge(SwipeRefreshLayout swipeRefreshLayout, final BridgeWebView bridgeWebview) {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {  //当该布局滑动命令触发时则自动调用onRefresh()方法
                bridgeWebview.loadUrl(bridgeWebview.getUrl());
            }
        });
    }

    public void loadCompleteStopRefresh(final SwipeRefreshLayout swipeRefreshLayout, final BridgeWebView bridgeWebview) {
        // Subclasses BridgeWebViewClient so the bridge's own page handling still runs; this client
        // replaces any earlier one on the web view.
        bridgeWebview.setWebViewClient(new BridgeWebViewClient(bridgeWebview) {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The super call comes first so the bridge finishes its page-loaded work before
                // the refresh spinner is stopped.
                super.onPageFinished(view, url);
                // Stopping the spinner here covers both the first load and reloads started by the
                // pull gesture.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Static, so it works on any bridged web view; it sends Gson's encoding of the empty string
     * and opens the share sheet with the Share object the page returns, or nothing if the reply
     * parses to null.
     */
    public static void callShareToSocial(BridgeWebView bridgeWebview) {
        bridgeWebview.callHandler("shareToSocial", new Gson().toJson(""), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                Share share = new Gson().fromJson(data, Share.class);
                if(share != null) {
                    ShowShare.setShareTitle(share.getShareTitle(), share.getShareDesc(), share.getShareLink(), share.getShareImgUrl());
                    ShowShare.showShare();
                }
            }

        });
    }

    public void registerAppBridgeScanLogis(BridgeWebView bridgeWebview) {
        bridgeWebview.registerHandler("appBridgeScan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // barCode and qrCode are integers passed unchanged to CaptureActivity along
                    // with title; all three are required.
                    int barCode = jsonObject.getInt("barCode");     //设置条形码识别
                    int qrCode = jsonObject.getInt("qrCode");       //设置二维码识别
                    String title = jsonObject.getString("title");
                    // Stored on the current fragment's activity, which is also the activity that
                    // receives the scan result, since the scanner starts from it.
                    AppManager.getAppManager().currentJFragment().baseWebViewActivity.ScanningExpressFunction = function;
                    Activity activity = AppManager.getAppManager().currentActivity();
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("barCode", barCode);
                    bundle.putInt("qrCode", qrCode);
                    bundle.putString("title", title);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, SCANNINGEXPRESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent, such as from a cancelled picker, is ignored and no callback is
        // answered.
        if(data != null){
            if(requestCode == BBSALBUMCHOSE && resultCode == RESULT_OK){
                ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
                if(imageList != null) {
                    FileUtil fileUtil = new FileUtil();
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < imageList.size(); i++) {
                        File file = new File(imageList.get(i));
                        // Files are filtered by name with ifPicture; names that fail are skipped
                        // and leave no entry in the reply.
                        if (ifPicture(file.getName())) {
                            // Each picture is decoded, passed to resizeImage with 800, rotated by
                            // the angle getBitmapDegree reads for the original file, and saved as
                            // a new file.
                            Bitmap bitmap = ImageTailorUtil.resizeImage(BitmapFactory.decodeFile(imageList.get(i)), 800);
                            bitmap = ImageTailorUtil.rotateBitmapByDegree(bitmap, ImageTailorUtil.getBitmapDegree(imageList.get(i)));
                            String savedPath = fileUtil.saveThePicture(bitmap).getAbsolutePath();
                            // The saved copy's path, not the picked original, is recorded, so only
                            // these copies can pass the check in appBridgeUpLoadJPG.
                            chosenImagePaths.add(savedPath);
                            list.add("https://fenlan/" + savedPath);
                        }
                    }
                    String[] res = list.toArray(new String[list.size()]);
                    // Replies with a JSON array of the prefixed paths, which is [] when nothing
                    // passed the filter.
                    callBackAlbumChose.onCallBack(new Gson().toJson(res));
                }
            }else if(requestCode == SCANNINGEXPRESS && resultCode == RESULT_FIRST_USER) {
                String scanningExpress = data.getStringExtra("scanningExpress");
                ScanningExpressFunction.onCallBack(scanningExpress);
            }
        }
    }

    public void registerAppBridgeUpLoadJPG(BridgeWebView bridgeWebview){
        bridgeWebview.registerHandler("appBridgeUpLoadJPG", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Counters and the result array are reset for each request, before any upload
                // thread starts.
                final ImgUpdate imgUpdate = new Gson().fromJson(data, ImgUpdate.class);
                imageCount = 0;
                uploadCount = 0;
                jsonArray = new JSONArray();
                // An empty list is answered at once with the original request string, so no
                // threads start.
                if(imgUpdate.getData().length == 0) {
                    //如果没有数据直接返回
                    function.onCallBack(data);
                    return;
                }
                for(int i =0; i<imgUpdate.getData().length; i++){
                    if(imgUpdate.getData()[i].startsWith("https://fenlan/")){
                        final String url = imgUpdate.getData()[i].split("https://fenlan/")[1];
                        if (!chosenImagePaths.contains(url)) {
                            continue;
                        }
                        // Counted before its thread starts; mHandler handles messages on the
                        // thread that created this activity, so if this handler also runs there,
                        // no result is handled until the loop ends and imgUploadFunction is set.
                        uploadCount++;
                        new Thread(){
                            @Override
                            public void run(){
                                super.run();
                                // The upload blocks on the network, so it runs on its own thread
                                // for each image.
                                updateLoadJPG(url, imgUpdate);
                            }
                        }.start();
                    }
                }
                imgUploadFunction = function;
                // When every entry was skipped no message will arrive, so the empty array is sent
                // here instead.
                if(uploadCount == 0) {
                    function.onCallBack(new Gson().toJson(jsonArray));
                }
            }
        });
    }

    /**
     * Uploads one file to the upload/uploadfile path under Router.getDPBaseUrl and posts one
     * message per call, so each counted upload adds exactly one result.
     */
    public void updateLoadJPG(String url, ImgUpdate imgUpdate){
        FileUpload fileUpload = new FileUpload();
        File file = new File(url);
        String res = fileUpload.uploadFile(file, Router.getDPBaseUrl() + "upload/uploadfile");
        //上传失败也发消息（没有imgUpdate），每张图片都有结果后才回复页面
        Message msg = new Message();
        Bundle b = new Bundle();
        // A null response or a response whose data field cannot be read leaves the bundle without
        // imgUpdate, which mHandler counts as a finished image with no entry.
        if(res != null) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                String data = jsonObject.getString("data");
                ImgUpdate imgObject = new Gson().fromJson(data, ImgUpdate.class);
                b.putParcelable("imgUpdate", imgObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        msg.setData(b);
        // what = 1 is the only case mHandler handles; it must match the switch there.
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * imageCount counts finished uploads, successful or not, and uploadCount is how many
     * appBridgeUpLoadJPG started; the reply goes out when they are equal.
     */
    public int imageCount = 0;      //已有结果（成功或失败）的图片个数
    public int uploadCount = 0;     //要上传的图片个数
    public JSONArray jsonArray;     //保存jsonArray对象
    public CallBackFunction imgUploadFunction;
    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds this activity, and results from upload threads are handled there one at a time.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // For example, with three uploads where one fails, imageCount reaches 1, 2, then 3,
            // and at 3 the page gets an array of the two successful entries.
            int count = uploadCount;
            switch (msg.what) {
                case 1:
                    /*处理返回值*/
                    imageCount = imageCount + 1;
                    Parcelable parcelable = b.getParcelable("imgUpdate");
                    if(parcelable != null) {
                        jsonArray.put(parcelable);
                    }
                    // Compared with equality, so the reply is sent once, on the message that
                    // brings imageCount up to the number started.
                    if(imageCount == count) {
                        imgUploadFunction.onCallBack(new Gson().toJson(jsonArray));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void showToast(String msg) {
        // A null or empty message shows nothing; the application context lets a toast be shown
        // from handlers that are not tied to one activity.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public Boolean ifPicture(String files) {
        // Uses contains, not endsWith, so a name such as a.jpg.tmp matches, while mixed-case
        // extensions such as .Jpg match none of the listed forms.
        return files.contains(".png") || files.contains(".jpg") || files.contains(".bmp") || files.contains(".tga")
                || files.contains(".jpeg") || files.contains(".emf") || files.contains(".EMF") || files.contains(".pcx")
                || files.contains(".PNG") || files.contains(".JPG") || files.contains(".JPEG") || files.contains(".BMP")
                || files.contains(".PCX") || files.contains(".TGA");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the web view was created by initView or replaced by a
        // subclass, and a null field is simply skipped.
        if(bridgeWebView != null)
            bridgeWebView.destroy();
    }
}
