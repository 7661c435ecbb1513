/*
 * Process-wide singleton that tracks open activities in a static stack, remembers the current
 * fragments, caches page configs and fragments by page name, and starts the tab-bar screens.
 * getAppPageConfig first checks entries stored by setAppPageConfig, then reads and parses the
 * page-config file once and keeps its root in jsonObjectPageConfig, while getAppGroupConfig
 * rereads the group file on every call. openGroup and openUrl turn those configs into Intent
 * extras and start NormalTabBarViewController or ThirdBigTabBarViewController from the application
 * context. The logout methods finish every tracked activity before starting a login screen.
 * addActivity must run before the other stack methods except currentActivity, because it creates
 * the stack.
 */
package cn.norletro.dp.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.norletro.dp.activity.JBarWeb.NormalTabBarViewController;
import cn.norletro.dp.activity.JBarWeb.ThirdBigTabBarViewController;
import cn.norletro.dp.activity.ScanningOrLoginActivity;
import cn.norletro.dp.activity.base.BaseActivity;
import cn.norletro.dp.activity.user.LoginActivity;
import cn.norletro.dp.appliaction.MyApplication;
import cn.norletro.dp.fragment.JFragment;
import cn.norletro.dp.fragment.base.BaseFragment;
import cn.jpush.android.api.JPushInterface;

import cz.msebera.android.httpclient.ParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManager{
	/**
	 * Static and created lazily in addActivity; the top is the most recently added activity.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;
	/**
	 * Raw map whose values are cast to JSONObject on read; entries here take precedence over the
	 * page-config file.
	 */
	private HashMap mapPageName_PageConfig=new HashMap();	//存放pageName作key，pageConfig作value
	private HashMap mapPageName_JFragment=new HashMap();	//存放pageName作key，JFragment作value
	private AppManager(){

	};
	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static AppManager getAppManager(){
		if(instance==null){
			instance=new AppManager();
		}
		return instance;
	}
	/**
	 * Last fragment passed to setCurrentJFragment; null until then.
	 */
	JFragment JFr=null;
	public void setCurrentJFragment(JFragment JFr){
		this.JFr=JFr;
	};
	public JFragment currentJFragment(){
		return JFr;
	};
	public void addJFragment(String pageName,JFragment jFragment){
		mapPageName_JFragment.put(pageName,jFragment);
	};
	public JFragment getJFragment(String pageName){
		// Unknown names return null, and so does a name stored with a null fragment.
		if(mapPageName_JFragment.containsKey(pageName)){
			return (JFragment)mapPageName_JFragment.get(pageName);
		};
		return null;
	};
	BaseFragment baseFr=null;
	public void setCurrentFragment(BaseFragment Fr){
		this.baseFr=Fr;
	};
	public BaseFragment currentFragment(){
		return baseFr;
	};
	/**
	 * Returns null both before the first addActivity and when the stack is empty.
	 */
	public Activity currentActivity(){
		Activity activity=null;
		if(activityStack !=null&&activityStack.size()!=0) {
			activity = activityStack.lastElement();
		}
		return activity;
	}
	/**
	 * Only removes the top entry from tracking; it does not call finish() on it.
	 */
	public void popActivity(){
		if(activityStack.size()!=0){
			activityStack.pop();
		}
	}
	public Stack<Activity> getStackActivity(){
		return activityStack;
	}
	public void addActivity(Activity activityP) {
		if (activityStack == null)
		{
			activityStack = new Stack<Activity>();
		}
		// Duplicates are not checked, so adding the same activity twice tracks it twice.
		activityStack.add(activityP);
	}
	/**
	 * 获得当前栈中倒数第二个activity
	 * @return
	 */
	public Activity reciprocalSecondActivity(){
		Activity activity=null;
		// With stack [A, B, C] the size is 3, so index 1 gives B; with fewer than two entries the
		// result is null.
		if(activityStack.size()>=2){
			activity=activityStack.get(activityStack.size()-2);
		};
		return activity;
	};
	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Each activity is asked to finish, then the whole stack is emptied with clear().
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
	/**
	 * 结束全部Activity且跳转到登录页
	 */
	public void finishAllActivityAndLogin(){
		// Order: finish the tracked activities, call TokenUtil.clearCache with key "token", then
		// start LoginActivity.
		AppManager.getAppManager().finishAllActivity();
		TokenUtil tU=new TokenUtil();
		tU.clearCache("token");
		Intent intentS=new Intent(MyApplication.getInstance(), LoginActivity.class);
		// Starting an activity from the application context rather than an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(intentS);
	}
	/**
	 * 除第一个界面以外全部finish
	 */
	public void finishAllUnFirst(){
		// With stack [A, B, C], B and C are finished and the stack is replaced by a new one
		// holding only A; an empty stack stays empty.
		Stack<Activity> stackActivityPremier=new Stack<>();
		for(int i=0;i<activityStack.size();i++){
			if(i==0){
				stackActivityPremier.add(activityStack.get(i));
			}else{
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
		activityStack=stackActivityPremier;
	};
	public void dpLogout(final BaseActivity baseActivity){
		//账号退出
		baseActivity. bbsFinish();
		baseActivity.showToast("用户已退出");
		TokenUtil tU=new TokenUtil();
		tU.clearToken();
		//清空ResourceBundle缓存
		ResourceBundle.clearCache();
		// finish() only schedules the close, so baseActivity can still serve as the context for
		// starting ScanningOrLoginActivity just below.
		AppManager.getAppManager().finishAllActivity();
		Intent logoutIntent=new Intent(baseActivity,ScanningOrLoginActivity.class);
		baseActivity.startActivity(logoutIntent);
		//取消jpush的alias绑定
		JPushInterface.setAliasAndTags(baseActivity.getBaseContext(),"",null);
	};
	/**
	 * Reads the whole file, parses it as JSON and returns the object stored under groupName. It
	 * returns null on a missing file, a read error, invalid JSON or a missing key, since
	 * getJSONObject throws JSONException for the last. Nothing is cached between calls.
	 */
	public JSONObject getAppGroupConfig(String groupName) {    //获取正式的AppGroupConfig文件
		JSONObject jSONObjectAppGroupConfig = null;
		String AppGroupConfig_urlName= APPUtil.getAppGroupConfigPath();
		File AppGroupConfig_file = new File(AppGroupConfig_urlName);
		String line = "";
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(AppGroupConfig_file));
			// Lines are appended without separators.
			while (!((line = br.readLine()) == null)) {
				stringBuffer.append(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs whether or not reading succeeded; a failed close is only logged.
			try {
				if (br != null) br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject jSONObjectAppGroupConfigAll = new JSONObject(stringBuffer.toString());
			jSONObjectAppGroupConfig = jSONObjectAppGroupConfigAll.getJSONObject(groupName);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jSONObjectAppGroupConfig;
	};
	public void setAppPageConfig(String pageName,JSONObject pageConfig) {
		mapPageName_PageConfig.put(pageName,pageConfig);
	};
	/**
	 * Parsed root of the page-config file, loaded on the first cache miss and kept for the life of
	 * the singleton, so later file changes are not seen.
	 */
	JSONObject jsonObjectPageConfig=null;
	public JSONObject getAppPageConfig(String pageName) {    //获取正式的AppPageConfig文件
		JSONObject jSONObjectAppPageConfig = null;
		if(mapPageName_PageConfig.containsKey(pageName)){
			return (JSONObject)mapPageName_PageConfig.get(pageName);
		};
		try {
			// Only the first miss reads the file; if reading fails this stays null and the next
			// call tries again.
			if(jsonObjectPageConfig==null) {
				String AppPageConfig_urlName = APPUtil.getAppPageConfigPath();
				File AppPageConfig_file = new File(AppPageConfig_urlName);
				String line = "";
				StringBuffer stringBuffer = new StringBuffer();
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(AppPageConfig_file));
					while (!((line = br.readLine()) == null)) {
						stringBuffer.append(line);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						if (br != null) br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				jsonObjectPageConfig = new JSONObject(stringBuffer.toString());
			}
			// A pageName absent from the file makes getJSONObject throw, giving null; found
			// configs are not copied into mapPageName_PageConfig.
			jSONObjectAppPageConfig=jsonObjectPageConfig.getJSONObject(pageName);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jSONObjectAppPageConfig;
	}

	/**
	 * optBoolean gives false when "middleButton" is absent, so NormalTabBarViewController is the
	 * default target. Extras: the group JSON as "GroupConfig", plus "param" and "groupIndex".
	 */
	public void openGroup(String urlGroup,String param,int groupIndex,boolean isNovelActivity) {
		Intent intentS = new  Intent(MyApplication.getInstance(), NormalTabBarViewController.class);
		Bundle bundleG = new Bundle();
		JSONObject groupConfigJSON = getAppGroupConfig(urlGroup.toString());
		if (groupConfigJSON == null) {
			return ;
		};
		if (groupConfigJSON.optBoolean("middleButton")) intentS.setClass(MyApplication.getInstance(), ThirdBigTabBarViewController.class);
		bundleG.putString("GroupConfig", groupConfigJSON.toString());
		bundleG.putString("param", param);
		bundleG.putInt("groupIndex", groupIndex);
		intentS.putExtras(bundleG);
		// When true, tracked activities are finished and CLEAR_TASK makes the new screen the root
		// of a fresh task; otherwise only NEW_TASK is set.
		if (isNovelActivity) {
			AppManager.getAppManager().finishAllActivity();
			intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		MyApplication.getInstance().startActivity(intentS);
	};

	/**
	 * Same flow as the groupIndex overload, but passes "selectPageName" instead of "groupIndex".
	 */
	public void openGroup(String urlGroup,String param,String selectPageName,boolean isNovelActivity) {
		Intent intentS = new  Intent(MyApplication.getInstance(), NormalTabBarViewController.class);
		Bundle bundleG = new Bundle();
		JSONObject groupConfigJSON = getAppGroupConfig(urlGroup.toString());
		if (groupConfigJSON == null) {
			return ;
		};
		if (groupConfigJSON.optBoolean("middleButton")) intentS.setClass(MyApplication.getInstance(), ThirdBigTabBarViewController.class);
		bundleG.putString("GroupConfig", groupConfigJSON.toString());
		bundleG.putString("param", param);
		bundleG.putString("selectPageName", selectPageName);
		intentS.putExtras(bundleG);
		if (isNovelActivity) {
			AppManager.getAppManager().finishAllActivity();
			intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);

		} else {
			intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		};
		MyApplication.getInstance().startActivity(intentS);
	};

	/**
	 * The string is passed as "pageConfig" unchanged, with no lookup and no "param" extra.
	 */
	public void openCommonUrl(String strUrl) {
		Log.i("appBridgeCommonUrlOpen",strUrl);
		Intent intentS = new  Intent(MyApplication.getInstance(), NormalTabBarViewController.class);
		Bundle bundleG = new Bundle();
		bundleG.putString("pageConfig", strUrl);
		intentS.putExtras(bundleG);
		intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(intentS);
		return ;
	};
	/**
	 * Expects JSON such as {"page":"home","param":"x"}. getString throws if either key is missing,
	 * so nothing starts and the error is only logged. An unknown page makes getAppPageConfig
	 * return null, which also returns early.
	 */
	public void openUrl(String strUrl)//传过来的两个键值对
	{
		Log.i("appBridgeUrlOpen",strUrl);
		Intent intentS = new  Intent(MyApplication.getInstance(), NormalTabBarViewController.class);
		try {
			JSONObject jSONObjectUrl = new JSONObject(strUrl);
			String strKeyUrl = jSONObjectUrl.getString("page");// 第一个页面
			String strKeyParam = jSONObjectUrl.getString("param");// 第一个页面的参数
			JSONObject pageConfigTemp = AppManager.getAppManager().getAppPageConfig(strKeyUrl);
			if (pageConfigTemp == null) {
				return ;
			}

			Bundle bundleG = new Bundle();
			bundleG.putString("pageConfig", pageConfigTemp.toString());
			bundleG.putString("param", strKeyParam);
			intentS.putExtras(bundleG);
			intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(intentS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ;
	};
}
