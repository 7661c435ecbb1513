/*
 * Wraps one private SharedPreferences file, fetched afresh on each call, with typed getters and
 * setters. The getters' defaults stand in for missing keys, and every write commits before the
 * setter returns.
 */
package cn.norletro.dp.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norletro.dp.appliaction.MyApplication;

/**
 * 登录信息和应用状态，保存在同一个SharedPreferences文件里
 */
public class TokenUtil {

    private SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences("dpToken", Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // commit writes synchronously, so a caller on the main thread waits for the disk.
        preferences().edit().putString(key, value).commit();
    }

    private void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    public void clearCache(String key) {
        preferences().edit().remove(key).commit();
    }

    public String getToken() {
        // An empty string means no token is stored; ResponseData still sends it as the header
        // value.
        return preferences().getString("token", "");
    }

    public void setToken(String token) {
        putString("token", token);
    }

    public void clearToken() {
        clearCache("token");
    }

    public String getMenu() {
        // Defaults to empty JSON object text, so callers can parse it without a null check.
        return preferences().getString("menu", "{}");
    }

    public void setMenu(String menu) {
        putString("menu", menu);
    }

    public String getAccountRoleId() {
        return preferences().getString("accountRoleId", "");
    }

    public void setAccountRoleId(String accountRoleId) {
        putString("accountRoleId", accountRoleId);
    }

    public int getLogoBadgeValue() {
        return preferences().getInt("logoBadgeValue", 0);
    }

    public void setLogoBadgeValue(int logoBadgeValue) {
        // Written inline because there is no putInt helper.
        preferences().edit().putInt("logoBadgeValue", logoBadgeValue).commit();
    }

    public boolean getFirstOpenApk() {
        // True until explicitly set, so an install that never stored false counts as a first open.
        return preferences().getBoolean("firstOpenApk", true);
    }

    public void setFirstOpenApk(boolean firstOpenApk) {
        putBoolean("firstOpenApk", firstOpenApk);
    }

    //已解压的H5包版本
    public String getZipVersion() {
        return preferences().getString("zipVersion", "");
    }

    public void setZipVersion(String zipVersion) {
        putString("zipVersion", zipVersion);
    }

    //清除H5包版本，下次启动时重新解压
    public void setZipVersion() {
        // The no-argument setZipVersion removes the key instead of writing one, so getZipVersion
        // falls back to its default.
        clearCache("zipVersion");
    }

    public boolean getApkUpdate() {
        return preferences().getBoolean("apkUpdate", false);
    }

    public void setApkUpdate(boolean apkUpdate) {
        putBoolean("apkUpdate", apkUpdate);
    }

    public String getApkUpdateUrl() {
        return preferences().getString("apkUpdateUrl", "");
    }

    public void setApkUpdateUrl(String apkUpdateUrl) {
        putString("apkUpdateUrl", apkUpdateUrl);
    }

    public String getNextStartGroup() {
        return preferences().getString("nextStartGroup", "");
    }

    public void setNextStartGroup(String nextStartGroup) {
        putString("nextStartGroup", nextStartGroup);
    }
}
