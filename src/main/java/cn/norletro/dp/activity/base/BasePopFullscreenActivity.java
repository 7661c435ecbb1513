/*
 * Shows a web page in a see-through fullscreen window over the previous screen and lets the page's
 * script call native code by name through a JS bridge. onCreate sets up the WebView and reads the
 * background color and the page from the intent extras. The page is either a named page config
 * from AppManager or a raw "url"; either way the URL goes through Router.changeWebUrl before
 * loading. After loading, the bridge handlers are registered. They store and read strings in the
 * "webData" preferences, push top bar configs to live fragments or to the stored page config, open
 * NormalTabBarViewController and finish this popup, or simply close it.
 */
package cn.norletro.dp.activity.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.norletro.dp.BuildConfig;
import cn.norletro.dp.R;
import cn.norletro.dp.activity.JBarWeb.NormalTabBarViewController;
import cn.norletro.dp.appliaction.MyApplication;
import cn.norletro.dp.fragment.JFragment;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.util.AppManager;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePopFullscreenActivity extends AppCompatActivity {



    /**
     * Set from the layout in onCreate and passed to every register method, so it is null until
     * onCreate has run.
     */
    public BridgeWebView bridgeWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: transparentActivity reads the first child of the content
        // frame, and findViewById below needs the inflated views.
        setContentView(R.layout.activity_base_pop_fullscreen);

        hideActionBar();
        transparentActivity();



        this.bridgeWebView = findViewById(R.id.pop_bridgeWebView);
        bridgeWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = bridgeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB cap on the app cache kept in the
        // webViewCache folder set on the next line.
        webSettings.setAppCacheMaxSize(8*1024*1024);
        webSettings.setAppCachePath(MyApplication.getInstance().getCacheDir().getAbsolutePath  ()+"/webViewCache");
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Remote WebView debugging is turned on only in debug builds, and only on API 19 and
            // up where the call exists.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bridgeWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        bridgeWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        bridgeWebView.requestFocus();
        // DefaultHandler receives bridge messages that name no registered handler.
        bridgeWebView.setDefaultHandler(new DefaultHandler());

        // The launching intent must carry extras; with none, bundle is null and the reads below
        // throw.
        Bundle bundle = this.getIntent().getExtras();
        String color = bundle.getString("Color","");
        // The color string goes through Color.parseColor, so "#80000000" works and an unknown
        // string throws IllegalArgumentException. With no color, alpha 150 of 255 gives a dark
        // gray that is about 59% opaque.
        if(!color.isEmpty()) bridgeWebView.setBackgroundColor(Color.parseColor(color));
        else bridgeWebView.setBackgroundColor(Color.argb(150, 50, 50, 50));  //灰  50
        String appTabbarName = bundle.getString("pageName","");
        // A "pageName" extra takes priority, and "url" is read only when it is absent or empty.
        if(!appTabbarName.isEmpty()) {
            JSONObject pageJson = AppManager.getAppManager().getAppPageConfig(appTabbarName);
            String url = null;
            try {
                // If the page config has no "url", the JSONException skips both loading and
                // handler registration, so the popup stays blank with no bridge.
                url = Router.changeWebUrl(pageJson.getString("url"));
                bridgeWebView.loadUrl(url);
                this.registerAppBridge();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else {
            String url = bundle.getString("url","");
            url = Router.changeWebUrl(url);
            bridgeWebView.loadUrl(url);
            this.registerAppBridge();
        }

    }

    public void registerAppBridge() {
        this.registerAppBridgeCommonUrlOpen(bridgeWebView);
        this.registerAppBridgeClose(bridgeWebView);
        this.registerAppBridgeUrlOpen(bridgeWebView);
        this.registerAppBridgeSetData(bridgeWebView);
        this.registerAppBridgeGetData(bridgeWebView);
        this.registerAppBridgeSetTopBars(bridgeWebView);
    }


    /**
     * Expects an object keyed by page name whose values are page config objects. "page_current"
     * updates whichever fragment AppManager reports as current. Any other name updates that page's
     * registered fragment, or, when none exists, stores the config so the page picks it up later.
     * Example: {"mine":{...}} with no live "mine" fragment only saves the config.
     */
    public void registerAppBridgeSetTopBars(BridgeWebView bridgeWebView) {
        bridgeWebView.registerHandler("appBridgeSetTopBars", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String appName = iterator.next();
                        // A value that is not an object throws here and stops the loop, but keys
                        // handled before it keep their changes.
                        JSONObject page = json.getJSONObject(appName);
                        if(appName.equals("page_current")) {
                            JFragment jFragment = AppManager.getAppManager().currentJFragment();
                            if(jFragment != null) {
                                jFragment.initPageJsonData(page);
                                jFragment.initViewFromJsonData();
                            }
                        }else {
                            JFragment jFragment = AppManager.getAppManager().getJFragment(appName);
                            if (jFragment != null) {
                                jFragment.initPageJsonData(page);
                                jFragment.initViewFromJsonData();
                            } else {
                                AppManager.getAppManager().setAppPageConfig(appName, page);
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a parse failure alike, so the script always gets
                // a null reply.
                function.onCallBack(null);
            }
        });
    }

    /**
     * Expects {"key":..., "value":...}; a missing field throws before anything is written. Writing
     * the same key again overwrites the old value.
     */
    public void registerAppBridgeSetData(BridgeWebView bridgeWebView) {
        bridgeWebView.registerHandler("appBridgeSetData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String key = json.getString("key");
                    String value = json.getString("value");
                    SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("webData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(key, value);
                    // commit writes synchronously, so the value is saved before the callback fires
                    // and a following appBridgeGetData sees it.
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

    public void registerAppBridgeGetData(BridgeWebView bridgeWebView) {
        bridgeWebView.registerHandler("appBridgeGetData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String key = json.getString("key");
                    SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("webData", MODE_PRIVATE);
                    // A key never stored reads as "". Gson then turns the value into a JSON string
                    // literal, so abc is returned as "abc" with quotes and a missing key as "".
                    String value = sp.getString(key, "");
                    String jsonString = new Gson().toJson(value);
                    function.onCallBack(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack(null);
                }
            }
        });
    }

    /**
     * Expects {"page":..., "param":...}. It looks up the named page config and starts the tab-bar
     * screen with it and the param, then finishes this popup; no callback reply is sent.
     */
    public void registerAppBridgeUrlOpen(BridgeWebView bridgeWebView) {
        bridgeWebView.registerHandler("appBridgeUrlOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                if (data != null) {
                    Log.i("appBridgeUrlOpen", data);
                    Intent intent = new Intent(MyApplication.getInstance(), NormalTabBarViewController.class);
                    try {
                        JSONObject json = new JSONObject(data);
                        String page = json.getString("page");
                        String param = json.getString("param");
                        JSONObject pageConfigJson = AppManager.getAppManager().getAppPageConfig(page);
                        Bundle bundle = new Bundle();
                        bundle.putString("pageConfig", pageConfigJson.toString());
                        bundle.putString("param", param);
                        intent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
                        // application context, not through an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(intent);
                        BasePopFullscreenActivity.this.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * The raw data string is passed on unparsed as the page config, and no "param" extra is set,
     * unlike appBridgeUrlOpen.
     */
    public void registerAppBridgeCommonUrlOpen(BridgeWebView bridgeWebView) {
        bridgeWebView.registerHandler("appBridgeCommonUrlOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (data != null) {
                    Log.i("appBridgeCommonUrlOpen", data);
                    Intent intent = new Intent(MyApplication.getInstance(), NormalTabBarViewController.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("pageConfig", data);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().startActivity(intent);
                    BasePopFullscreenActivity.this.finish();
                }
            }
        });
    }

    public void registerAppBridgeClose(BridgeWebView bridgeWebView) {
        bridgeWebView.registerHandler("appBridgeClose", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // String.valueOf logs a null payload as "null"; the popup closes whatever the data
                // is.
                Log.i("registerAppBridgeClose", String.valueOf(data));
                BasePopFullscreenActivity.this.finish();
            }
        });
    }

    /**
     * A dimAmount of 0 keeps the screen behind undimmed. The translucent status bar flag, together
     * with the root view not fitting system windows, lets the content draw under the status bar.
     */
    public void transparentActivity() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        window.setAttributes(params);


        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // With a no-action-bar theme getSupportActionBar returns null, so it is hidden only when
        // present.
        if(actionBar!=null) actionBar.hide();

    }
}
