// Stand-in for the signing SDK's Logs: error logging.
package cn.org.bjca.sdk.core.utils;

import android.util.Log;

public class Logs {
    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void e(Throwable t) {
        e("SignSDK", t);
    }
}
