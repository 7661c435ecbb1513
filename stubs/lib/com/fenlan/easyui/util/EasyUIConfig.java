/* Stand-in for the EasyUI framework's config object (a private framework of the app's maker): the settings the app writes. */
package com.fenlan.easyui.util;

public class EasyUIConfig {
    public String webURL, serverURL, versionURL, htmlVersion, kConstantsAppItunesURLString, caClientId;
    public boolean isNeedUpdateWeb, isDebug, FLAG_TRANSLUCENT_STATUS;
    public int newFeatureNum;
}
