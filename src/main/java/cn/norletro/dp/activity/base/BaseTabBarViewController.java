/*
 * Hosts one or more JFragment pages in a pager that cannot be swiped, with a bottom tab bar that
 * switches between them. The intent extras carry either "GroupConfig" or a single "pageConfig".
 * GroupConfig holds a bar color and a pages array, and each page becomes a BottomBar plus a
 * JFragment that is registered by name in AppManager. onCreate builds the fragments before
 * inflating the layout, so a single page can fix the orientation first. It then registers the
 * activity with AppManager and may offer an APK update once per process. initView wires the tab
 * bar to the pager. onTabSelect keeps this activity's and AppManager's current fragment in step
 * and applies that fragment's status bar color.
 */
package cn.norletro.dp.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norletro.dp.R;
import cn.norletro.dp.adapter.JBarAdapter;
import cn.norletro.dp.entityClass.BottomBar;
import cn.norletro.dp.fragment.JFragment;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.DownLoaderTaskProgressUtil;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.ScrollViewPageY;
import cn.norletro.dp.util.TokenUtil;

import com.githang.statusbar.StatusBarCompat;
import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTabBarViewController extends AppCompatActivity implements BadgeDismissListener, OnTabSelectListener {

    /**
     * Supplies the target path for the downloaded APK in showAlertDialog.
     */
    public FileUtil fileUtil = new FileUtil();

    /**
     * Swiping is turned off in onCreate, so pages change only through the tab bar or setTabSelect.
     */
    public ScrollViewPageY mPager;
    /**
     * Fragments in tab order. In group mode, index i matches bottomBarArray index i, which lets
     * tab indexes be reused for both lists.
     */
    private List<Fragment> list = new ArrayList<>();

    /**
     * Set only from GroupConfig and parsed by Color.parseColor in initViewGroup; it stays null in
     * single-page mode.
     */
    String bottomBarBgColor;

    public JSONObject groupConfigJson = null;
    private ArrayList<BottomBar> bottomBarArray = new ArrayList<>();

    /**
     * mTitles, mNormalIcons and mSelectedIcons are filled in parallel with bottomBarArray, one
     * entry per tab.
     */
    private String[] mTitles;
    private int[] mNormalIcons;
    private int[] mSelectedIcons;

    public JFragment currentJFragment = null;

    public JPTabBar mBottomTabbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initJFragment();

        // Only a single page sets the orientation, from its landscape flag; group mode keeps the
        // default.
        if(list.size() == 1) {
            JFragment jFragment = (JFragment) list.get(0);
            if (jFragment.landscape) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_base_tabbar_view_controllery);
        mBottomTabbar = (JPTabBar) findViewById(R.id.tabbar);
        mPager = findViewById(R.id.view_pager_y);
        mPager.setCanScroll(false);
        hideActionBar();
        Window window = getWindow();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, false);
        }
        // Registering here lets onKeyDown later pop and finish this screen through AppManager.
        AppManager.getAppManager().addActivity(this);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // onetime is static, so it lasts across instances of this activity. The dialog appears at
        // most once per process, and only while TokenUtil reports a pending update.
        if(onetime ==0 && new TokenUtil().getApkUpdate()) {
            onetime =1;
            this.showAlertDialog();
        }
    }

   static int onetime =0;
    public void showAlertDialog() {
       final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // The dialog is shown before its window content is replaced with the custom layout, so the
        // views below exist to be looked up.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_apk_update_layout);
        TextView apk_update_message = (TextView) window.findViewById(R.id.apk_update_message);
        TextView apk_update_ok = (TextView) window.findViewById(R.id.apk_update_ok);
        TextView apk_update_cancel = (TextView) window.findViewById(R.id.apk_update_cancel);

        apk_update_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TokenUtil tokenUtil = new TokenUtil();
                DownLoaderTaskProgressUtil downLoaderTaskProgress = new DownLoaderTaskProgressUtil(
                        tokenUtil.getApkUpdateUrl(),
                        fileUtil.apkFile().getPath(),
                        BaseTabBarViewController.this
                );
                downLoaderTaskProgress.execute();
                alertDialog.dismiss();
            }
        });

        apk_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Hands the APK to the system installer with a file Uri and the package-archive MIME type.
     * Before launching, it clears the update flag, marks the next start as first open and records
     * the zip version.
     */
    public void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        //关闭apk资源更新
        TokenUtil tokenUtil = new TokenUtil();
        tokenUtil.setApkUpdate(false);
        tokenUtil.setFirstOpenApk(true);
        tokenUtil.setZipVersion();
        startActivity(intent);
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * Linear search by page name; if names repeat the first match wins, and null means no such
     * tab.
     */
    public BottomBar getBottomBar(String pageName) {
        for(int i =0;i<bottomBarArray.size();i++) {
            BottomBar b = bottomBarArray.get(i);
            if(b.pageName.equals(pageName)) return b;
        }
        return null;
    }
    /**
     * The index given here is kept in the BottomBar and later used by setBadge to address the tab.
     */
    public BottomBar eventInitPage(int index,JSONObject pageBar) {
        BottomBar bottomBar = new BottomBar();
        bottomBar.initJsonData(index,pageBar);
        return bottomBar;
    }

    public JFragment createJFragment(JSONObject pageConfig) {
        JFragment jFragment = new JFragment();
        jFragment.initPageJsonData(pageConfig);
        return jFragment;
    }

    /**
     * Builds the tab titles and icons. An empty text becomes "首页", and an empty icon name falls
     * back to the back-button icons. The tab to select comes from "groupIndex", or else from
     * "selectPageName". Example: pages [home, mine] with selectPageName "mine" select tab 1.
     */
    public void initViewGroup() {
        Bundle bundle = this.getIntent().getExtras();
        String selectPageName ="";
        String param = bundle.getString("param");
        mTitles = new String[bottomBarArray.size()];
        mNormalIcons = new int[bottomBarArray.size()];
        mSelectedIcons = new int[bottomBarArray.size()];
        for ( int i = 0; i < bottomBarArray.size(); i++) {
            mTitles[i] = bottomBarArray.get(i).text.isEmpty() ? "首页" : bottomBarArray.get(i).text;
            mNormalIcons[i]=bottomBarArray.get(i).iconName.isEmpty()? R.mipmap.btn_back_normal :FileUtil.getResource(bottomBarArray.get(i).iconName);
            mSelectedIcons[i]=bottomBarArray.get(i).iconActiveName.isEmpty()? R.mipmap.btn_back_press :FileUtil.getResource(bottomBarArray.get(i).iconActiveName);
        }

        mBottomTabbar.setTitles(mTitles).setNormalIcons(mNormalIcons).setSelectedIcons(mSelectedIcons).generate();
        mBottomTabbar.setTabTextSize(11);
        // bottomBarBgColor must be a valid color string; a missing or bad value makes
        // Color.parseColor throw.
        mBottomTabbar.setBackgroundColor(Color.parseColor(bottomBarBgColor));

        int groupIndex = bundle.getInt("groupIndex",-1);
        if(groupIndex <0) {
            selectPageName = bundle.getString("selectPageName");
            groupIndex = this.getIndexTabFromPageName(selectPageName);
        }
        if(groupIndex <0) groupIndex =0;
        if(bottomBarArray.size() > groupIndex) {
            // The text colors of the selected tab's entry are applied to the whole bar.
            mBottomTabbar.setNormalColor(Color.parseColor(bottomBarArray.get(groupIndex).textColor));
            mBottomTabbar.setSelectedColor(Color.parseColor(bottomBarArray.get(groupIndex).textActiveColor));
        }
        mPager.setAdapter(new JBarAdapter(getSupportFragmentManager(), list));
        mBottomTabbar.setContainer(mPager);
        mBottomTabbar.setDismissListener(this);
        mBottomTabbar.setTabListener(this);

        if(list.size() > groupIndex)
            mBottomTabbar.setSelectTab(groupIndex);
    }

    /**
     * Type 1 hides the badge, type 2 shows a dot and type 3 shows the value text. Any other type
     * changes nothing yet still returns true; false means only that no tab has that page name.
     */
    public boolean setBadge(String pageName,String value,int type) {
        BottomBar bottomBar = this.getBottomBar(pageName);
        if(bottomBar == null) return false;
        if(type == 1) mBottomTabbar.hideBadge(bottomBar.index);
        else if(type == 2) mBottomTabbar.showCircleBadge(bottomBar.index);
        else if(type == 3) mBottomTabbar.showBadge(bottomBar.index, value);
        return true;
    }
    /**
     * If parsing fails midway through the group, pages added before the failure stay in both
     * lists. The single-page path also sets currentJFragment at once, because no tab selection
     * will run.
     */
    public void initJFragment() {
        Bundle bundle = this.getIntent().getExtras();
        String groupConfig = bundle.getString("GroupConfig");
        if(groupConfig != null) {
            JSONObject groupJson = null;
            try {
                groupJson = new JSONObject(groupConfig);
                this.groupConfigJson = groupJson;
                bottomBarBgColor = groupJson.getString("bottomBarBgColor");
                JSONArray pages = groupJson.getJSONArray("pages");
                int length = pages.length();
                for(int i =0;i<length;i++) {
                    JSONObject page = pages.getJSONObject(i);
                    BottomBar bottomBar = eventInitPage(i,page);
                    if(bottomBar !=null) {
                        this.bottomBarArray.add(bottomBar);
                        JSONObject pageConfig = AppManager.getAppManager().getAppPageConfig(bottomBar.pageName);
                        JFragment jFragment = createJFragment(pageConfig);
                        // Registering by page name lets other code, such as the popup's
                        // appBridgeSetTopBars handler, find and update this fragment later.
                        AppManager.getAppManager().addJFragment(bottomBar.pageName,jFragment);
                        list.add(jFragment);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            String pageConfig = bundle.getString("pageConfig");
            try {
                JFragment jFragment = createJFragment(new JSONObject(pageConfig));
                list.add(jFragment);
                currentJFragment = jFragment;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing until both views exist, or when there are no pages. A single page still gets a
     * one-tab bar so the pager is wired through setContainer. The bar is then hidden and
     * hideBottomBar is set, so onTabSelect keeps it hidden. Tab 0 is selected by hand.
     */
    public void initView() {
        if(mBottomTabbar ==null || mPager == null) return;
        if(list.size()  == 0) {

        }else if(list.size()  == 1) {
            mBottomTabbar.setTitles(new String[]{"1"}).setNormalIcons(R.mipmap.btn_back_normal).setSelectedIcons(R.mipmap.btn_back_normal).generate();
            mPager.setAdapter(new JBarAdapter(getSupportFragmentManager(), list));
            mBottomTabbar.setContainer(mPager);
            mBottomTabbar.setDismissListener(this);
            mBottomTabbar.setTabListener(this);
            mBottomTabbar.setVisibility(View.GONE);
            JFragment jFragment = (JFragment) list.get(0);
            jFragment.hideBottomBar = true;
            this.onTabSelect(0);
        }else {
            this.initViewGroup();

        }

    }
    @Override
    public void onPause(){
        super.onPause();

    }
    @Override
    public void onDismiss(int index) {
    }

    /**
     * index must be within the list; it comes from the tab bar or from callers that pass a valid
     * tab.
     */
    @Override
    public void onTabSelect(int index) {
        JFragment fragment = (JFragment) list.get(index);
        currentJFragment = fragment;
        AppManager.getAppManager().setCurrentJFragment(fragment);

        if(fragment.hideBottomBar) mBottomTabbar.setVisibility(View.GONE);
        else mBottomTabbar.setVisibility(View.VISIBLE);

        Window window = getWindow();

        StatusBarCompat.setStatusBarColor(this, fragment.uiStatusBarStyle);
        // The check is case-sensitive, so the translucent flag is added again on every device
        // whose manufacturer string lacks lowercase "samsung".
        if(!(Build.MANUFACTURER.contains("samsung") )){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    public void setTabSelect(String pageName) {
        int index = this.getIndexTabFromPageName(pageName);
        // An unknown page name resolves to index 0, so the first tab is shown.
        this.mPager.setCurrentItem(index);
        this.mBottomTabbar.setSelectTab(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result goes only to the current fragment's baseWebViewActivity, and super is not
            // called.
            AppManager.getAppManager().currentJFragment().baseWebViewActivity.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Returns 0, not -1, when nothing matches, so unknown names select the first tab.
     */
    private int getIndexTabFromPageName(String pageName) {
        for(int i =0;i<this.bottomBarArray.size();i++) {
            BottomBar bottomBar = this.bottomBarArray.get(i);
            if(bottomBar.pageName.equals(pageName)) return i;
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops AppManager's current activity and then finishes it. The method returns false
        // for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity activity =  AppManager.getAppManager().currentActivity();

            AppManager.getAppManager().popActivity();
            activity.finish();
        }
        return false;
    }
}
