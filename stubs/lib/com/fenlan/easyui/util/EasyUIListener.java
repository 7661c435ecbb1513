/* Stand-in for the EasyUI framework's EasyUIListener (a private framework of the app's maker). */
package com.fenlan.easyui.util;

public interface EasyUIListener {
    void onTabSelect(int selectIndex);

    void openNativeEvent(OpenNativeEvent event);
}
