/*
 * Builds local page addresses once, at class initialisation, by passing relative H5 paths through
 * changeWebUrl, and reads the server base URL from the EasyUI config on every call.
 */
package cn.norletro.dp.network;

import cn.norletro.dp.util.APPUtil;

import com.fenlan.easyui.util.EasyUIManage;

import java.io.File;

/**
 * 服务器地址和页面地址。页面在H5包里（FileUtil.UnzipAssets解压）
 */
public class Router {
    /**
     * Unlike the static fields, this one is computed for each new Router.
     */
    public String chooseLoginUrl = changeWebUrl("page.html?page=choose_role");
    public static String homeUrl = changeWebUrl("page.html?page=site_recorder_home");
    public static String moleculeApplicationUrl = changeWebUrl("page.html?page=molecule_application");
    public static String myInfoUrl = changeWebUrl("page.html?page=my_info");
    //各角色底部各页：专家（首页、会诊、冰冻、我的）、服务（同专家）、医生（首页、会诊、分子、免疫组化、我的）
    public static String[][] personalUrl = {
            roleUrls("expert", "home", "group", "frozen", "my"),
            roleUrls("service", "home", "group", "frozen", "my"),
            roleUrls("doctor", "home", "group", "molecular", "ihc", "my")
    };

    /**
     * Each tab becomes page=role_tab; for example roleUrls("doctor", "ihc") yields the file URL
     * for page.html?page=doctor_ihc.
     */
    private static String[] roleUrls(String role, String... tabs) {
        String[] urls = new String[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            urls[i] = changeWebUrl("page.html?page=" + role + "_" + tabs[i]);
        }
        return urls;
    }

    //服务器接口地址，以"/"结尾
    public static String getDPBaseUrl() {
        return EasyUIManage.getEasyUIManage().easyUIConfig.serverURL;
    }

    //H5包里的相对地址转为解压后的文件地址；http(s)、file等完整地址不变
    public static String changeWebUrl(String url) {
        // Any leading letters followed by a colon, such as http: or file:, count as a full
        // address; null passes straight through.
        if (url == null || url.matches("^[a-zA-Z]+:.*")) {
            return url;
        }
        // Leading slashes are stripped before joining, so "/page.html" and "page.html" map to the
        // same file under the H5 directory.
        return "file://" + new File(APPUtil.getH5Dir(), url.replaceFirst("^/+", "")).getPath();
    }
}
