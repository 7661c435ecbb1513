/* Stand-in for the EasyUI framework's OpenNativeEvent (a private framework of the app's maker): a request to open a native screen. */
package com.fenlan.easyui.util;

public class OpenNativeEvent {
    private final String param;

    public OpenNativeEvent(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
