/*
 * Plain holder for app version data: Android and iOS version strings and URLs, a download URL and
 * a general version. The field declarations sit between their accessors.
 */
package cn.norletro.dp.entityClass;

public class UpdateVersion {
    private String app_android_version;

    public String getApp_android_url() {
        return app_android_url;
    }

    public void setApp_android_url(String app_android_url) {
        this.app_android_url = app_android_url;
    }

    private String app_android_url;

    public String getApp_android_version() {
        return app_android_version;
    }

    public void setApp_android_version(String app_android_version) {
        this.app_android_version = app_android_version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    private  String download_url;

    /**
     * Returns Object although the field and its setter use String, so callers must cast or call
     * toString to use the value as text.
     */
    public Object getApp_ios_url() {
        return app_ios_url;
    }

    public void setApp_ios_url(String app_ios_url) {
        this.app_ios_url = app_ios_url;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    private String version;

    public String getApp_ios_version() {
        return app_ios_version;
    }

    public void setApp_ios_version(String app_ios_version) {
        this.app_ios_version = app_ios_version;
    }

    private String app_ios_version;
    private String app_ios_url;

}
